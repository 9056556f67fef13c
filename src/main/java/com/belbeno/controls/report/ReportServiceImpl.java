/*
 * Three reports share one pattern: gather data from the threat, guidance, assessment and coverage
 * services, lay it out, then record a statistic with the report's type and format. The CSV path
 * streams pages from an IAssetRetriever straight into the servlet response. Both PDF paths queue
 * lines in a PdfText and pass it to finish, which renders the whole document in memory and returns
 * it as a stream. The statistic is written only after output succeeds, so failed reports are not
 * counted. The services arrive by field injection, so the class works only as a Spring bean.
 */
package com.belbeno.controls.report;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.dto.Guidance;
import com.belbeno.controls.dto.Reference;
import com.belbeno.controls.dto.Section;
import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.controls.dto.Threat;
import com.belbeno.controls.dto.ThreatVector;
import com.belbeno.controls.report.generator.ReportGeneratorException;
import com.belbeno.statistics.ProductStatisticKey;
import com.belbeno.statistics.ProductStatisticValue;
import com.belbeno.statistics.ReportGenerationStatistic;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.statistics.IProductStatisticsService;
import com.belbeno.threat.service.util.SecurityControlCoverageDataMapper;
import com.belbeno.threat.service.util.UserUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.util.StringUtils;

/**
 * Builds the CSV asset lists and the PDF guidance reports from what the threat services compute,
 * and records a GENERATED_REPORT statistic for each report.
 */
public class ReportServiceImpl implements IReportService
{
	@Override
	public void generateCsv(IAssetRetriever retriever, IThreat.Type threatType, HttpServletResponse response, Locale locale)
		throws AssetServiceException
	{
		response.setContentType("text/csv");
		response.setCharacterEncoding("UTF-8");
		// Headers and encoding are set before getWriter, because the encoding has no effect once
		// the writer exists; a type named "x" downloads as assets_x.csv.
		response.setHeader("Content-Disposition", "attachment; filename=\"assets_" + threatType.getName() + ".csv\"");
		// The pattern gives ISO 8601 timestamps whose zone offset has a colon, such as +02:00, or
		// Z for UTC; a new instance per call is needed because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		try
		{
			PrintWriter writer = response.getWriter();
			// Ten header columns, matching the ten fields written for each asset below.
			writeCsvRow(writer, "Name", "Host Name", "IP Address", "OS", "OS Certainty", "Owner", "UUID", "Date",
				"Risk Score", "Risk");
			Page<? extends IAssetSummary> page;
			int pageNumber = 0;
			do
			{
				// pageNumber++ asks for page 0 first, then 1, 2 and so on; the do-while always
				// makes one request, so an empty first page still yields a file with only the
				// header.
				page = retriever.getPages(threatType, new PageRequest(pageNumber++, CSV_PAGE_SIZE));
				for (IAssetSummary asset : page)
				{
					// Only full Asset objects carry a risk score and risk; other summaries leave
					// the last two columns empty.
					Asset full = asset instanceof Asset ? (Asset) asset : null;
					writeCsvRow(writer, asset.getName(), asset.getHostname(), asset.getIpAddress(), asset.getOs(),
						asset.getOsCertainty(), asset.getOwner(), asset.getUuid(),
						asset.getTimeStamp() == null ? null : dateFormat.format(asset.getTimeStamp()),
						full == null ? null : full.getRiskScore(), full == null ? null : full.getRisk());
				}
			}
			while (page.hasNext());
			writer.flush();
			// flushBuffer commits the response, sending the status and headers with any buffered
			// rows.
			response.flushBuffer();
		}
		catch (IOException e)
		{
			// Wrapped unchecked because the method declares only AssetServiceException.
			throw new UncheckedIOException("Problem writing the CSV report", e);
		}
		// Reached only after the writing succeeded; an AssetServiceException from the retriever
		// also skips it.
		recordStatistic("assets", "csv");
	}

	@Override
	public InputStream generateStepByStepReport(String guidanceName, String threatName, String threatVectorName,
		String securityControlCoverageName, String securityControlName, Locale locale) throws ReportGeneratorException
	{
		Collection<Guidance> guidances = m_guidanceService.getGuidances(IThreat.Type.getThreatType(threatName),
			threatVectorName, securityControlCoverageName, securityControlName, guidanceName, locale);
		if (guidances.isEmpty())
		{
			// An unknown name and a facet with no such guidance both end in a checked error
			// instead of an empty PDF.
			throw new ReportGeneratorException("No guidance named " + guidanceName);
		}
		// When several guidances match, only the first in iteration order is reported.
		Guidance guidance = guidances.iterator().next();
		PdfText pdf = new PdfText();
		pdf.line(guidance.getTitle(), 16);
		pdf.text("Domain: " + guidance.getDomain());
		// Only references with text are joined, e.g. "A", "" and "C" print as "A, C"; with none
		// the line ends after the colon.
		pdf.text("Standards: " + Stream.of(guidance.getSansRef(), guidance.getDsdRef(), guidance.getNistRef())
			.filter(StringUtils::hasText).collect(Collectors.joining(", ")));
		// The caller's locale also picks the decimal separator, e.g. 0.5 prints as +0,5 under a
		// German locale.
		pdf.text(String.format(locale, "Improvement: +%.1f, target grade: %.1f", guidance.getImprovementDelta(),
			guidance.getTargetGrade()));
		// Sections and references may be null, so both are checked before iterating.
		if (guidance.getSections() != null)
		{
			for (Section section : guidance.getSections())
			{
				pdf.line(section.getTitle(), 12);
				// Each section's HTML is flattened to plain lines, since PdfText can only draw
				// text.
				for (String line : htmlToLines(section.getHtmlContent()))
				{
					pdf.text(line);
				}
			}
		}
		if (guidance.getReferences() != null && !guidance.getReferences().isEmpty())
		{
			pdf.line("References", 12);
			for (Reference reference : guidance.getReferences())
			{
				pdf.text(reference.getTitle() + ": " + reference.getUrl());
			}
		}
		pdf.line("Related configurations", 12);
		// The guidance's attached configurations are mapped to coverage figures, each printed as a
		// line such as "Title: 40% covered (4 of 10 assets)".
		for (SecurityControlCoverage coverage : SecurityControlCoverageDataMapper.mapSecurityConfigurations(
			m_guidanceService.findAttachedSecurityConfigurations(guidanceName), m_assessmentService,
			m_coverageSummaryService, locale))
		{
			pdf.text(String.format(locale, "%s: %d%% covered (%d of %d assets)", coverage.getTitle(),
				coverage.getActualPercentage(), coverage.getPositiveAssetsForControl(), coverage.getTotalAssetsAssessed()));
		}
		return finish(pdf, "step_by_step");
	}

	@Override
	public InputStream generateNextStepsReport(IThreat.Type threatType, Locale locale) throws ReportGeneratorException
	{
		Threat threat = m_threatService.getThreat(threatType, locale);
		if (threat == null)
		{
			// A null threat means the type has none, reported as an error instead of an empty PDF.
			throw new ReportGeneratorException("No threat of type " + threatType);
		}
		// Null vector, coverage and control names ask for the threat as a whole; the map is read
		// by the keys nextGrade and stepsToNext, and a missing key prints as null.
		Map<String, Integer> stepsToNext = m_guidanceService.getStepsToNext(threatType, null, null, null, locale);
		PdfText pdf = new PdfText();
		pdf.line("Next steps: " + threat.getTitle(), 16);
		pdf.text("Current grade: " + threat.getGrade() + " (" + threat.getCurrentGradeEnumeration() + ")");
		pdf.text("Steps to reach grade " + stepsToNext.get("nextGrade") + ": " + stepsToNext.get("stepsToNext"));
		pdf.line("Threat vectors", 12);
		for (ThreatVector vector : threat.getVectors())
		{
			pdf.text(vector.getTitle() + ": " + vector.getGrade() + " (" + vector.getCurrentGradeEnumeration() + ")");
		}
		pdf.line("Ranked guidance", 12);
		int rank = 0;
		// The same null filters list every guidance of the threat; ranks follow the service's
		// order and start at 1 because of the pre-increment.
		for (Guidance guidance : m_guidanceService.getGuidances(threatType, null, null, null, null, locale))
		{
			pdf.text(String.format(locale, "%d. %s (%s): improvement +%.1f, target grade %.1f", ++rank,
				guidance.getTitle(), guidance.getDomain(), guidance.getImprovementDelta(), guidance.getTargetGrade()));
		}
		return finish(pdf, "next_steps");
	}

	/**
	 * Renders the PDF and records its statistic.
	 */
	private InputStream finish(PdfText pdf, String type) throws ReportGeneratorException
	{
		try
		{
			// The statistic is recorded only after rendering succeeds; an IOException becomes a
			// ReportGeneratorException such as "Problem generating the next_steps report".
			InputStream rval = pdf.render();
			recordStatistic(type, "pdf");
			return rval;
		}
		catch (IOException e)
		{
			throw new ReportGeneratorException("Problem generating the " + type + " report", e);
		}
	}

	private void recordStatistic(String type, String format)
	{
		// The statistic names the signed-in user from UserUtils, the type such as step_by_step or
		// assets, and the format pdf or csv.
		m_productStatisticsService.writeStatistic(ProductStatisticKey.GENERATED_REPORT, new ProductStatisticValue(
			new ReportGenerationStatistic(UserUtils.getUser().getUserId(), type, format)));
	}

	/**
	 * Writes one CSV line; every non-null field is quoted with embedded quotes doubled, null is empty.
	 */
	private static void writeCsvRow(PrintWriter writer, Object... fields)
	{
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < fields.length; i++)
		{
			// A comma precedes every field but the first, so null fields keep their column, e.g.
			// ("a", null, b"c) gives "a",,"b""c".
			row.append(i > 0 ? "," : "");
			if (fields[i] != null)
			{
				row.append('"').append(fields[i].toString().replace("\"", "\"\"")).append('"');
			}
		}
		// Rows end with CRLF, the line ending CSV readers expect.
		writer.print(row.append("\r\n"));
	}

	/**
	 * Renders HTML as plain lines: block elements and br start a new line, list items get a dash.
	 */
	private static String[] htmlToLines(String html)
	{
		StringBuilder out = new StringBuilder();
		// A null section body parses as empty, which yields one empty string and so a blank line
		// in the PDF.
		appendText(Jsoup.parseBodyFragment(html == null ? "" : html).body(), out);
		// The regex drops blanks before a newline and all whitespace after it, so runs of breaks
		// collapse, e.g. "a \n\n  b" becomes "a\nb"; trim then removes leading and trailing
		// breaks.
		return out.toString().replaceAll("[ \\t]*\\n[\\s]*", "\n").trim().split("\n");
	}

	private static void appendText(Node node, StringBuilder out)
	{
		for (Node child : node.childNodes())
		{
			if (child instanceof TextNode)
			{
				// TextNode.text() normalizes whitespace, so line breaks in the HTML source do not
				// split PDF lines.
				out.append(((TextNode) child).text());
			}
			else if (child instanceof Element)
			{
				Element element = (Element) child;
				// Blocks and br are wrapped in newlines, e.g. <p>a<br>b</p> yields "\na\n\nb\n",
				// which htmlToLines collapses to the lines "a" and "b"; li is a block too, so each
				// item starts on a new line after its dash.
				boolean block = element.isBlock() || "br".equals(element.tagName());
				out.append(block ? "\n" : "").append("li".equals(element.tagName()) ? "- " : "");
				appendText(element, out);
				out.append(block ? "\n" : "");
			}
		}
	}

	/**
	 * A minimal text-only PDF writer: Helvetica lines (bold above size 10) with word wrapping and page
	 * breaks. Characters the font's WinAnsi encoding cannot show are replaced by '?'.
	 */
	private static final class PdfText
	{
		/**
		 * Lines are only queued here and drawn in render; the two lists stay index-aligned.
		 */
		void line(String text, float size)
		{
			m_lines.add(text);
			m_sizes.add(size);
		}

		void text(String text)
		{
			// Size 10 is the body size; render draws anything larger as a bold heading.
			line(text, 10);
		}

		InputStream render() throws IOException
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// try-with-resources closes the document even when drawing fails; the bytes are copied
			// out only after save.
			try (PDDocument document = new PDDocument())
			{
				PDPageContentStream stream = null;
				// A null stream means no page exists yet; y is set when the first page is made.
				float y = 0;
				for (int i = 0; i < m_lines.size(); i++)
				{
					float size = m_sizes.get(i);
					PDFont font = size > 10 ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
					// Null lines draw as blank, and unencodable characters are replaced before
					// measuring, so width and showText only meet characters the font can encode.
					String remaining = encodable(font, m_lines.get(i) == null ? "" : m_lines.get(i).trim());
					// Headings get 8 extra points above them; if the heading starts a new page, y
					// is reset and that gap is lost.
					y -= size > 10 ? 8 : 0;
					do
					{
						// Take as many words as fit the width; a single overlong word is cut at the margin.
						int end = remaining.length();
						// Widths come in thousandths of the font size, so width / 1000 * size
						// gives points; end backs off to the previous space, or one character when
						// there is none, until the slice fits WIDTH.
						while (font.getStringWidth(remaining.substring(0, end)) / 1000 * size > WIDTH)
						{
							int space = remaining.lastIndexOf(' ', end - 1);
							// A space at index 0 cannot occur because remaining is trimmed, so an
							// overlong word is cut one character at a time.
							end = space > 0 ? space : end - 1;
						}
						// The line advance of 1.4 times the size, 14 points for body text, is
						// taken from y here; below the bottom margin, or with no page yet, the
						// current page is closed and a Letter page begun.
						if (stream == null || (y -= size * 1.4f) < MARGIN)
						{
							if (stream != null)
							{
								stream.close();
							}
							PDPage page = new PDPage(PDRectangle.LETTER);
							document.addPage(page);
							stream = new PDPageContentStream(document, page);
							// The first baseline sits one advance below the top margin: 792 - 50 -
							// 14 = 728 for body text.
							y = PDRectangle.LETTER.getHeight() - MARGIN - size * 1.4f;
						}
						stream.beginText();
						stream.setFont(font, size);
						stream.newLineAtOffset(MARGIN, y);
						stream.showText(remaining.substring(0, end));
						stream.endText();
						// The rest is trimmed so the next wrapped line does not begin with the
						// space it was split at; an empty rest ends the loop.
						remaining = remaining.substring(end).trim();
					}
					while (!remaining.isEmpty());
				}
				// Closes the last page before saving; every caller queues a title line first, so a
				// page exists by now.
				stream.close();
				document.save(out);
			}
			return new ByteArrayInputStream(out.toByteArray());
		}

		private static String encodable(PDFont font, String text) throws IOException
		{
			StringBuilder rval = new StringBuilder();
			// Walking code points keeps a surrogate pair, such as an emoji, together, so it
			// becomes a single '?'.
			for (int c : text.codePoints().toArray())
			{
				// Tabs, newlines and other whitespace become a plain space, so a single space is
				// what gets measured and drawn.
				String character = Character.isWhitespace(c) ? " " : new String(Character.toChars(c));
				try
				{
					// encode throws IllegalArgumentException for a character the font has no code
					// for; its result is discarded, the call only tests.
					font.encode(character);
					rval.append(character);
				}
				catch (IllegalArgumentException e)
				{
					rval.append('?');
				}
			}
			return rval.toString();
		}

		private static final float MARGIN = 50;
		/**
		 * 512 points: Letter's 612-point width less two 50-point margins.
		 */
		private static final float WIDTH = PDRectangle.LETTER.getWidth() - 2 * MARGIN;
		private final List<String> m_lines = new ArrayList<String>();
		private final List<Float> m_sizes = new ArrayList<Float>();
	}

	/**
	 * Page size asked of the retriever for each CSV request.
	 */
	private static final int CSV_PAGE_SIZE = 100;

	@Autowired
	private ThreatService m_threatService;
	@Autowired
	private GuidanceService m_guidanceService;
	@Autowired
	private AssessmentService m_assessmentService;
	@Autowired
	private ICoverageSummaryService m_coverageSummaryService;
	@Autowired
	private IProductStatisticsService m_productStatisticsService;
}
