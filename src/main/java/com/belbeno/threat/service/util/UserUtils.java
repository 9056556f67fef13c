/*
 * Builds an IUser for the current request from the Spring Security context, taking the name from
 * the principal and the id from the authentication details map, and returns fixed placeholder
 * users when that information is absent.
 */
package com.belbeno.threat.service.util;

import com.belbeno.threat.service.IUser;
import com.belbeno.threat.service.impl.UserImpl;

import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Utility functions to get information about the currently logged in user.
 */
 
public class UserUtils
{

    /**
     * @return Returns a IUser object representing the current user. Will not be null
     */
    public static IUser getUser()
    {
        try
        {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if(authentication != null)
            {
                Object principal = authentication.getPrincipal();
                if(principal != null)
                {
                    // A String principal is used as is; any other principal is named by its
                    // toString().
                    if(principal instanceof String)
                        return new UserImpl((String) principal, parseId(authentication));
                    else
                        return new UserImpl(principal.toString(), parseId(authentication));
                }
            }
            return UNKNOWN_USER;
        } catch(NullPointerException npe)
        {
            // A NullPointerException anywhere in the lookup yields NULL_USER, while UNKNOWN_USER
            // means no authentication or principal was found.
            return NULL_USER;
        }
    }

    private static String parseId(Authentication authObj)
    {
        // Only a Map in the details yields an id; for example, details {"user_id": "42"} give
        // "42", while a missing or empty entry gives "UNKNOWN".
        if(authObj != null && authObj.getDetails() instanceof Map)
        {
            Map<String, String> detailsMap = (Map<String, String>) authObj.getDetails();
            if(detailsMap != null)
            {
                String userId = detailsMap.get("user_id");
                if(userId != null && !userId.isEmpty())
                    return userId;
            }
        }
        return "UNKNOWN";
    }


    //Hard coded Users
    public static final IUser UNKNOWN_USER = new UserImpl("UNKNOWN", "UNKNOWN");
    public static final IUser NULL_USER = new UserImpl("NULLUSER", "NULL");
}
