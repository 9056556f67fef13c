package com.belbeno.threat.repository;

import com.belbeno.threat.model.UserPreference;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;

/**
 * Repository for {@link com.belbeno.threat.model.UserPreference}.
 *
 */
public interface IUserPreferenceRepository extends CrudRepository<UserPreference, Long> {
    /**
     * Find user preferences by user name.
     *
     * @param userName
     *         to find
     * @return user preference entities
     */
    public Collection<UserPreference> findByUserName(String userName);



    /**
     * Finds a user preference by the user name and preference name.
     *
     * @param userName
     *         to find
     * @param preferenceName
     *         to find
     * @return user preference entity
     */
    public UserPreference findByUserNameAndPreferenceName(String userName, String preferenceName);
}
