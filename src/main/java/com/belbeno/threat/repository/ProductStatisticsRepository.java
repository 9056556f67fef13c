/*
 * Spring Data generates the CRUD operations for ProductStatistic rows, which are keyed by their
 * Long id.
 */
package com.belbeno.threat.repository;

import com.belbeno.threat.model.ProductStatistic;

import org.springframework.data.repository.CrudRepository;

public interface ProductStatisticsRepository extends CrudRepository<ProductStatistic, Long>
{

}
