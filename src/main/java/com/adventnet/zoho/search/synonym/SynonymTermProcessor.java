/*
 * Runs text through the search analyzer from ZSQueryUtil and returns the resulting terms either as
 * a list or joined with "|" into one string. The single-argument methods build a new analyzer on
 * each call; passing an analyzer to the two-argument form lets a caller reuse one.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.querybuilder.GetCharTermAttribs;

import java.io.StringReader;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;

public class SynonymTermProcessor {

	private static final String DELIMITER = "|";

	public static Analyzer getZSAnalyzer() throws Exception {
		// The empty reader only satisfies the factory; the token text is passed separately to
		// GetCharTermAttribs.getAttribs.
		Analyzer zsAnalyzer = ZSQueryUtil.getZSAnalyzer(new StringReader(""));
		return zsAnalyzer;
	}

	public static String getAnalyzedToken(String token) throws Exception {
		Analyzer analyzer = getZSAnalyzer();
		return getAnalyzedToken(analyzer, token);
	}

	public static List<String> getAnalyzedTokenList(String token) throws Exception {
		Analyzer analyzer = getZSAnalyzer();
		return GetCharTermAttribs.getAttribs(token, analyzer);
	}

	public static String getAnalyzedToken(Analyzer analyzer, String token) {
		List<String> analyzedTokenList = GetCharTermAttribs.getAttribs(token, analyzer);

		return getToken(analyzedTokenList);

	}

	/**
	 * For example, ["new", "york"] becomes "new|york", and an empty list becomes "".
	 */
	public static String getToken(List<String> tokenList) {
		return getConcatenatedToken(tokenList, DELIMITER);
	}

	public static String getConcatenatedToken(Collection<String> tokenList, CharSequence delimiter) {
		return String.join(delimiter, tokenList);
	}

}
