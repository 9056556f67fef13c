/*
 * Declares no members; ProductStatisticValue accepts any implementation and serializes it.
 */
package com.belbeno.statistics;

public interface IStatistic {

}
