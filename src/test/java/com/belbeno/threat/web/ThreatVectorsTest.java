/*
 * Fetches the threat vectors once, signed in with all sites, and checks their name order and each
 * vector's name, title, grade and grade enumeration. Every grade here must be the floored score
 * from the class comment.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

/**
 * Threat vectors (job 20): every vector of both threats, by name, graded by the floor of its score.
 * malware 10 * (2 * 11/18 + 7/9) / 3 = 6.667, network_attack 10 * (2/3 + 1/2) / 2 = 5.833,
 * privilege_abuse 10 * (1/2 + 1/2) / 2 = 5, server_exposure 10 * (2/3 + 1/2) / 2 = 5.833.
 */
public class ThreatVectorsTest extends AppTestSupport
{
	@Test
	public void threatVectorsAreGradedAndSortedByName() throws Exception
	{
		JsonNode vectors = getJson(signInWithAllSites(), "/threat/getThreatVectors.json");
		assertEquals(4, vectors.size());
		// 6.667 floors to 6, not rounds to 7; both 5.833 vectors likewise give 5.
		assertVector(vectors.get(0), "malware", "Malware", 6);
		assertVector(vectors.get(1), "network_attack", "Network attack", 5);
		assertVector(vectors.get(2), "privilege_abuse", "Privilege abuse", 5);
		assertVector(vectors.get(3), "server_exposure", "Server exposure", 5);
	}

	/**
	 * The vector's name is passed as the assertion message, so a failure says which vector is
	 * wrong.
	 */
	private static void assertVector(JsonNode vector, String name, String title, int grade)
	{
		assertEquals(name, vector.get("name").asText());
		assertEquals(name, title, vector.get("title").asText());
		assertEquals(name, grade, vector.get("grade").asInt());
		assertEquals(name, "SATISFACTORY", vector.get("currentGradeEnumeration").asText());
	}
}
