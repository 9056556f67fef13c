/*
 * Renders localized Handlebars messages for configuration findings. Templates come from
 * per-configuration JSON resource bundles, which are parsed into Artifact objects. Each locale
 * keeps its own cache of loaded artifacts and compiled templates. buildAssetDetailsMessage picks
 * template names from the finding's state and its reason data, and mergeTemplate loads, compiles
 * and applies each one. Cache entries are added but never removed.
 */
package com.belbeno.threat.web.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Template;
import com.belbeno.controls.dto.Artifact;
import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.controls.dto.ReasonData;
import com.belbeno.threat.model.IConfigurationFinding;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateUtility {
	/**
	 * Per-locale cache pair: artifacts are keyed by bundle name and compiled templates by their
	 * source text.
	 */
	private static class LocaleContext {
		private Map<String, Artifact> getConfigurationMap() {
			return configurationMap;
		}
		private Map<String, Template> getCompiledMap() {
			return compiledMap;
		}
		private Map<String, Artifact> configurationMap = new HashMap<String, Artifact>();
		private Map<String, Template> compiledMap = new HashMap<String, Template>();
	}

	public String buildAssetDetailsMessage (
			IConfigurationFinding finding,
			Locale locale) throws IOException {

		// The bundle base name is "configuration." plus the configuration name. The state's enum
		// name in lower case is the default template, so a state named ABC gives abc.
		String configurationFile = "configuration." + finding.getConfigurationName();
		String templateName = finding.getState().name().toLowerCase();

		/*
		 * If multiple reasons are present, the configuration file must contain header and leaf templates
		 */
		String message;
		ReasonData reasonData = new ReasonData(finding.getReasonData());
		List<Map<String,Object>> reasons = reasonData.getReasons();
		// One reason is rendered directly. Several are rendered as a list_header template followed
		// by an HTML list with one item per reason. With no reasons, the state template is
		// rendered with no parameters.
		if (reasons.size() == 1) {
			Map<String,Object> reason = reasons.get(0);
			message = mergeTemplate (configurationFile, determineTemplateName(reason, templateName), reason, locale);
		} else if (!reasons.isEmpty()) {
			// Sizes the builder at about 80 characters per reason, for example 240 for three; it
			// grows beyond that if needed.
			StringBuilder buf = new StringBuilder(reasons.size()*80);
			// The header gets null parameters, so it cannot use any reason values.
			buf.append(mergeTemplate(configurationFile, "list_header", null, locale));
			buf.append("<ul>");
			for (Map<String,Object> reason : reasons) {
				buf.append("<li>");
				buf.append(mergeTemplate(configurationFile, determineTemplateName(reason, templateName), reason, locale));
				buf.append("</li>");
			}
			buf.append("</ul>");
			message = buf.toString();
		} else {
			message = mergeTemplate (configurationFile, templateName, null, locale);
		}
		return message;
	}

	/**
	 * Finds the template, compiles it or reuses the cached compilation, and applies the
	 * parameters. A null template becomes an IOException that names both the template and the
	 * artifact.
	 */
	public String mergeTemplate(
			String artifactName,
			String templateName,
			Map<String,Object> parameters,
			Locale locale) throws IOException {
		String template = locateTemplate(artifactName, templateName, locale);
		if (template != null) {
			Template compiled = compileTemplate(template, locale);
			return compiled.apply(parameters);
		} else {
			throw new IOException("Template " + templateName + " not found for artifact " + artifactName);
		}
	}
	/**
	 * Creates and stores an empty context the first time a locale is used.
	 */
	private LocaleContext locateContext (Locale locale) {
		LocaleContext context = contextMap.get(locale);
		if (context == null) {
			context = new LocaleContext();
			contextMap.put(locale, context);
		}
		return context;
	}
	private String locateTemplate(
			String artifactName,
			String templateName,
			Locale locale) throws IOException {
		LocaleContext context = locateContext(locale);
		Artifact artifact = context.getConfigurationMap().get(artifactName);
		if (artifact == null) {
			ObjectMapper mapper = new ObjectMapper();
			// ResourceBundle throws the unchecked MissingResourceException, not an IOException,
			// when the bundle or the entry keyed by the artifact name is absent. That entry's JSON
			// text is parsed into the Artifact.
			ResourceBundle rb = ResourceBundle.getBundle(
					artifactName,
					locale,
					new JSONResourceBundleControl());
			artifact = mapper.readValue(rb.getString(artifactName), Artifact.class);
			context.getConfigurationMap().put(artifactName, artifact);
		}
		return artifact.getTemplate(templateName);

	}
	private Template compileTemplate (String template, Locale locale) throws IOException {
		LocaleContext context = locateContext(locale);
		// Because the key is the template text, the same text reached under different template
		// names is compiled only once per locale.
		Template compiled = context.getCompiledMap().get(template);
		if (compiled == null) {
			compiled = this.handlebars.compileInline(template);
			context.getCompiledMap().put(template, compiled);
		}
		return compiled;
	}

	private String determineTemplateName (
			Map<String, Object> reason,
			String defaultTemplateName) {
		// A reason's template_name entry overrides the state-derived name. The value must be a
		// String, or the cast throws.
		String templateName = (String)reason.get("template_name");
		if (templateName == null) {
			templateName = defaultTemplateName;
		}
		return templateName;
	}

	private Logger m_logger = LoggerFactory.getLogger("com.belbeno.threat.service");
	private Handlebars handlebars = new Handlebars();
	private Map<Locale, LocaleContext> contextMap = new HashMap<>();
}
