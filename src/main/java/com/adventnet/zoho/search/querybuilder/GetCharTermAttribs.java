/*
 * Runs text through a Lucene Analyzer and collects each emitted term as a String. Three shortcuts
 * first pick a ZSQueryUtil analyzer variant and then delegate to the general method. Any exception
 * while tokenizing is logged and swallowed, so callers receive whatever terms were gathered before
 * the failure, possibly an empty list.
 */
package com.adventnet.zoho.search.querybuilder;

import com.adventnet.zoho.search.lucene.ZSQueryUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.CharTermAttributeImpl;

public abstract class GetCharTermAttribs
{

	private static final Logger LOGGER = Logger.getLogger(GetCharTermAttribs.class.getName());

	public static ArrayList<String> getAttribs(String searchString) throws Exception
	{
		Analyzer zsAnalyzer = ZSQueryUtil.getZSAnalyzer(true,false);
		return getAttribs(searchString, zsAnalyzer);
	}
	/**
	 * Same as getAttribs(String) except that the first flag passed to getZSAnalyzer is false.
	 */
	public static ArrayList<String> getAttribsEmailTokenDisabled(String searchString) throws Exception
	{
		Analyzer zsAnalyzer = ZSQueryUtil.getZSAnalyzer(false,false);
		return getAttribs(searchString, zsAnalyzer);
	}
	public static ArrayList<String> getAttribsWithoutStopWords(String searchString) throws Exception
	{
		Analyzer zsAnalyzer = ZSQueryUtil.getZSAnalyzerWithoutStopWords(true,false, null);
		return getAttribs(searchString, zsAnalyzer);
	}

	public static ArrayList<String> getAttribs(String searchString, Analyzer analyzer)
	{
		ArrayList<String> tokenList = new ArrayList<>();
		try
		{
			// The field name is empty, and reset must come before the first incrementToken under
			// the TokenStream contract.
			TokenStream tok = analyzer.tokenStream("", new StringReader(searchString));
			tok.reset();
			while (tok.incrementToken())
			{
				CharTermAttribute attributes = tok.getAttribute(CharTermAttribute.class);
				// The stream reuses one attribute object for every token, so only the String copy
				// of each term is kept.
				tokenList.add((new CharTermAttributeImpl().append(attributes)).toString());
			}
			tok.close();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getting CharTermAttribute tokens in GetCharTermAttribs", e);
		}
		return tokenList;
	}

}
