/*
 * Maps an integer score to a grade: below 5 is POOR, 5 to 7 is SATISFACTORY, and 8 or more is
 * GOOD. The stored val plays no part in the mapping.
 */
package com.belbeno.controls.dto;

public enum Grade
{
    POOR(1),
    SATISFACTORY(2),
    GOOD(3);

	protected int val;
	Grade(int v)
	{
		val = v;
	}
	
    public static Grade getGradeForScore(int grade)
    {
        if (grade < 5)
        {
            return Grade.POOR;
        }
        else if (grade < 8)
        {
            return Grade.SATISFACTORY;
        }
        else
        {
            return Grade.GOOD;
        }
    }

}
