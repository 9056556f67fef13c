/*
 * Fetches the two PDF reports for the desktop threat with a session over all sites, extracts their
 * text with PDFBox and looks for expected lines. pdfText requires status 200 and a PDF content
 * type before parsing. assertContains prints the whole extracted text when a line is missing.
 */
package com.belbeno.threat.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The PDF reports (jobs 16 and 18), read back as text. Desktop figures from the sample: score
 * 6.333 (grade 6), malware 6.667, network attack 5.833; the first guidance, enable_antivirus, adds
 * 1.556 (target 7.889) and the last reaches 10.
 */
public class ReportsTest extends AppTestSupport
{
	@Test
	public void stepByStepReportIsAPdfOfTheGuidance() throws Exception
	{
		Session session = signInWithAllSites();
		String text = pdfText(session, "/guidance/reports/stepByStep?guidanceName=enable_antivirus&threatName=desktop");
		assertContains(text, "Install and update antivirus");
		assertContains(text, "Domain: Endpoint protection");
		// The figures 1.556 and 7.889 appear rounded to one decimal, as +1.6 and 7.9.
		assertContains(text, "Improvement: +1.6, target grade: 7.9");
		// 66% is 2 of 3 with the fraction cut off.
		assertContains(text, "Antivirus installed: 66% covered (2 of 3 assets)");
		assertContains(text, "Antivirus up to date: 50% covered (1 of 2 assets)");

		// No guidance of that name: no PDF.
		MockHttpServletResponse unknown = m_mvc.perform(get("/guidance/reports/stepByStep?guidanceName=no_such_guidance&threatName=desktop")
				.with(session)).andReturn().getResponse();
		// An unknown guidance name gives an empty body that is not a PDF. Its status is not
		// checked.
		assertNotEquals("application/pdf", unknown.getContentType());
		assertEquals(0, unknown.getContentAsByteArray().length);
	}

	@Test
	public void nextStepsReportIsAPdfOfTheThreat() throws Exception
	{
		String text = pdfText(signInWithAllSites(), "/securitycontrol/reports/nextSteps?threatName=desktop");
		assertContains(text, "Next steps: Desktop threats");
		// Grades are cut down, not rounded: 6.333 shows as 6, and network attack's 5.833 as 5.
		assertContains(text, "Current grade: 6 (SATISFACTORY)");
		assertContains(text, "Steps to reach grade 7: 1");
		assertContains(text, "Malware: 6 (SATISFACTORY)");
		assertContains(text, "Network attack: 5 (SATISFACTORY)");
		assertContains(text, "1. Install and update antivirus (Endpoint protection): improvement +1.6, target grade 7.9");
		// Guidances are numbered in ranking order. The fourth and last one's target is the 10.0
		// the ranking ends on.
		assertContains(text, "4. Restrict untrusted programs (Endpoint protection): improvement +0.4, target grade 10.0");
	}

	private String pdfText(Session session, String url) throws Exception
	{
		MockHttpServletResponse response = m_mvc.perform(get(url).with(session)).andReturn().getResponse();
		assertEquals(200, response.getStatus());
		assertEquals("application/pdf", response.getContentType());
		// try-with-resources closes the loaded document once its text has been read.
		try (PDDocument document = PDDocument.load(response.getContentAsByteArray()))
		{
			return new PDFTextStripper().getText(document);
		}
	}

	private static void assertContains(String text, String expected)
	{
		assertTrue("Missing \"" + expected + "\" in:\n" + text, text.contains(expected));
	}
}
