package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class TemplateProcessor {

	/**
	 * Replaces each "${name}" with String.valueOf its configured value, so a null value becomes
	 * "null". Unknown names stay in the template and are listed under "missingVariables". A null
	 * or empty template throws NullPointerException.
	 */
	public static HashMap<String, Object> processTemplate(String binaryTemplate,
			HashMap<String, Object> externalConfiguration) {

		if (!KNYCommonUtility.isValidString(binaryTemplate)) {
			throw new NullPointerException("binary template cannot be null or empty");
		}

		HashMap<String, Object> templateResponse;
		List<String> allvariables = new ArrayList<String>();
		Set<String> variableInTemplate = extractVariables(binaryTemplate);
		for (String entry : variableInTemplate) {
			if (externalConfiguration.containsKey(entry)) {
				binaryTemplate = binaryTemplate.replace(
						"${" + entry + "}",
						String.valueOf(externalConfiguration.get(entry)));
			} else {
				allvariables.add(entry);
			}
		}
		templateResponse = new HashMap<String, Object>(2);
		templateResponse.put("processedTemplate", binaryTemplate);
		templateResponse.put("missingVariables", allvariables);
		return templateResponse;
	}

	/**
	 * Returns a Set, so each name is handled once, and replace covers every occurrence. The name
	 * is taken from group 2 of the pattern.
	 */
	private static Set<String> extractVariables(String templateString) {
		Set<String> variables = new HashSet<String>();
		Matcher placeholderMatches = BinaryDataManagerConstants.DOLLAR_VARIABLE_PATTERN.matcher(templateString);
		while (placeholderMatches.find()) {
			variables.add(placeholderMatches.group(2));
		}
		return variables;
	}

}
