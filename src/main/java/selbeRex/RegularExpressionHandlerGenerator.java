package selbeRex;

import java.util.Iterator;
import java.util.regex.Matcher;

import model.Model;
import model.StringTypeRestriction;

/**
 * Generates the regular expression handlers of RegularExpressionManager, one for each string type restriction.
 */
public class RegularExpressionHandlerGenerator {

	private Model model;

	public RegularExpressionHandlerGenerator(Model model) {
		this.model = model;
	}

	public String generate() {
		StringBuffer result = new StringBuffer();
		Iterator<StringTypeRestriction> restrictions = this.model.getRestrictions().iterator();
		while (restrictions.hasNext()) {
			StringTypeRestriction current = restrictions.next();
			String expression = current.getRegularExpression().replace("\\", "\\\\").replace("\"", "\\\"");
			result.append("    public static final RegularExpressionHandler " + current.getName().firstToLowerCase() +
					" = new RegularExpressionHandler(\"" + expression + "\");\n");
		}
		// the result is inserted with replaceFirst, which would consume backslashes and dollars
		return Matcher.quoteReplacement(result.toString());
	}
}
