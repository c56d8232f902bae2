/*
 * Static text helpers: comparing an EditText's contents or two strings with optional case folding
 * and trimming, a 1-based substring that clamps its length, reversing, padding or truncating to a
 * fixed width, repeating, fixed-width number formatting, reading a text file from the configured
 * files directory, and turning whitespace into underscores. The padding, reversing and formatting
 * helpers cut text through substring, so its 1-based positions apply to them too.
 */
package net.norterel.restotablet.utils;

import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class StringsFunc
{
	public static final String UNDER_SCORE = "_";
	public static final String REGEX_WHITE_SPACE = "[\\s]";

	/**
	 * Returns false for a null EditText; otherwise it lower-cases both sides with the default
	 * locale and/or trims them as asked, then requires an exact compareTo match.
	 */
	public static boolean editTextCmp(EditText edt, String value, boolean caseSensitive, boolean shouldTrim)
	{
		String text;
		if (edt != null)
		{
			text = edt.getText().toString();			
			if (!caseSensitive)
			{
				text = text.toLowerCase();
				value = value.toLowerCase();
			}
			
			if (shouldTrim)
			{
				text = text.trim();
				value = value.trim();
			}
			return text.compareTo(value) == 0;			
		}
		else
			return false;
	}
	
	/**
	 * start is 1-based and count is a character count: substring("abcdef", 2, 3) reads indices
	 * 1..3 and gives "bcd". If the range runs past the end, count is cut to what remains, so
	 * substring("abcdef", 5, 10) gives "ef".
	 */
	public static String substring(String text, final int start,  int count)
	{
		if (start + count > text.length())
			count = text.length() - start + 1;
		int initialPoint = start - 1;
		int finalPoint = start + count - 2;
		return text.substring(initialPoint, finalPoint + 1);
	}
	
	/**
	 * Walks from the last 1-based position down to 1 and appends one character per pass, so "abc"
	 * becomes "cba" and an empty string stays empty.
	 */
	public static String revert(String text)
	{
		String result = "";
		int i = text.length();
		
		while (i >= 1)
		{
			result += substring(text, i, 1);
			i--;
		}
		return result;
	}
	
	public static boolean strcmp(String str1, String str2, boolean caseSensitive)
	{
		String text1 = str1;
		String text2 = str2;
		
		if (! caseSensitive)
		{
			text1 = text1.toLowerCase();
			text2 = text2.toLowerCase();
		}
			
		// Strings of different lengths can never compare equal, so this returns before compareTo
		// runs.
		if (text1.length() != text2.length())
			return false;
		else
			return text1.compareTo(text2) == 0;
	}


	public static String padL(String text, char caracter, final int count)
	{
		String result;

		result = text;

		// Text longer than count keeps its first count characters, so padL("12345", '0', 3) gives
		// "123", not the last digits.
		if (result.length() > count)
			result = substring(result, 1, count);

		// A char is never negative, so only the zero character is swapped for a space here.
		if (caracter <= 0)
			caracter = 32;

		// Prepends one fill character per pass: padL("7", '0', 3) gives "007".
		while (result.length() < count)
			result = caracter + result;			

		return result;
	}	

	public static String padL(String text, int count)
	{
		String result;				
		result = text;				

		if (result.length() > count)
			result = substring(result, 1, count);

		while (result.length() < count)
			result = " " + result;

		return result;
	}

	public static String padR(String text, int count)
	{
		String result;				
		result = text;						

		if (result.length() > count)
			result = substring(result, 1, count);

		while (result.length() < count)
			result = result + " ";

		return result;
	}

	public static String padR(String text, char caracter, int count)
	{
		String result;
		result = text;	

		if (result.length() > count)
			result = substring(result, 1, count);

		if (caracter <= 0)
			caracter = 32;

		while (result.length() < count)
			result = result + caracter;

		return result;
	}	
	
	
	/**
	 * Concatenates source once per pass; a number of zero or less yields an empty string.
	 */
	public static String replicate(String source, int number)
	{
		String result = "";
		int n;

		n = 1;

		while (n <= number)
		{
			result = result + source;
			n = n + 1;
		}

		return result;
	}
	
	public static String formatNum(double num, int leftCount, int rightCount)
	{
		String result;
		String fracText;
		int intPart;
		int fracPart;

		if (rightCount < 0)
			rightCount = 0;

		if (leftCount < 0)
			leftCount = 0;

		intPart = MathFunc.numParteInt(num);
		fracPart = MathFunc.numParteFrac(num);

		// The integer part is zero-filled on the left to leftCount, and the fractional digits are
		// cut to rightCount and then zero-filled on the right.
		result = padL(String.valueOf(intPart), '0', leftCount);			
		fracText = padR(substring(String.valueOf(fracPart), 1, rightCount), '0', rightCount);
		 
		if (rightCount > 0)
			result = result + "." + fracText;			

		// Keeps only the last leftCount characters of the combined text, so the dot and the
		// fractional digits count against that width. With rightCount 0, leftCount 4 and intPart
		// 12 the result is "0012".
		result = substring(result, result.length() - leftCount + 1, leftCount);

		return result;
	}
	
	
	/**
	 * Returns "" when the file is absent from ConfiguracoesUtils.diretorioArquivos. Each line read
	 * gets '\n' appended, so line endings come back as '\n' and the text ends with a newline even
	 * if the file did not.
	 */
	public static String stringFromFile(String nomeArquivo) 
	{
		File file = new File(ConfiguracoesUtils.diretorioArquivos, nomeArquivo);
		String ret = "";
		if (file.exists())
		{
			StringBuilder text = new StringBuilder();
			BufferedReader br = null;
		    try 
		    {
		        br = new BufferedReader(new FileReader(file));
		        String line;

		        while ((line = br.readLine()) != null) 
		        {
		            text.append(line);
		            text.append('\n');		            
		        }
		        
		    }
		    catch (IOException e) 
		    {
		        // Em caso de erro, retorna o que foi lido ate o momento
		    }
		    finally
		    {
		        // A failure while closing is ignored, so the text read so far is still returned.
		        if (br != null)
		        {
		            try
		            {
		                br.close();
		            }
		            catch (IOException e)
		            {
		            }
		        }
		    }
		    ret = text.toString();
		}	
		return ret;
	}
	
	public static String removeWhiteSpacePerUnderLine(final String textToChange) 
	{
		// Each whitespace character is replaced on its own, so "a  b" becomes "a__b".
		return textToChange.replaceAll(REGEX_WHITE_SPACE, UNDER_SCORE);
	}
}
