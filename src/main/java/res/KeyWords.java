/*
 * Collects the token spellings as public string constants in one class, covering block keywords,
 * logical and comparison operators, arithmetic signs, type words, random words, the global prefix
 * and bracket, delimiter and quote characters.
 */
package res;

/*
 * This file holds all KeyWords which might be used by the qb parser
 */
public class KeyWords
{

    public static final String IF = "IF";
    public static final String ELSE = "ELSE";
    /**
     * Each END form holds a space between its two words, so it spans two whitespace-separated
     * words rather than one.
     */
    public static final String END_IF = "END IF";

    public static final String NOT = "NOT";
    public static final String AND = "AND";
    public static final String OR = "OR";

    public static final String LESS_THAN = "<";
    public static final String GREATER_THAN = ">";
    /**
     * The two-character comparisons begin with the same character as LESS_THAN or GREATER_THAN, so
     * each single-character form is a prefix of a longer one.
     */
    public static final String LESS_OR_EQUAL = "<=";
    public static final String GREATER_OR_EQUAL = ">=";
    public static final String EQUALS = "=";

    public static final String PLUS = "+";
    public static final String MINUS = "-";
    public static final String DIVIDE = "/";
    public static final String MULTI = "*";

    public static final String FUNCTION = "FUNCTION";
    public static final String END_FUNCTION = "END FUNCTION";

    public static final String LOOP = "LOOP";
    public static final String END_LOOP = "END LOOP";
    public static final String BREAK = "BREAK";

    public static final String RETURN = "RETURN";

    public static final String JUMP = "JUMP";

    public static final String NULL = "NULL";

    public static final String ARRAY = "ARRAY";
    public static final String VECTOR = "VECTOR";
    public static final String PAIR = "PAIR";
    public static final String STRUCT = "STRUCT";

    public static final String RANDOM = "RANDOM";
    /**
     * RANDOM is a prefix of RANDOM2, so the two spellings share their first six characters.
     */
    public static final String RANDOM2 = "RANDOM2";
        
    /**
     * Unlike the other keywords, GLOBAL ends with a period, so it forms the front part of a longer
     * dotted name rather than a whole word.
     */
    public static final String GLOBAL = "GLOBAL.";

    public static final String ROUND_BRACET_OPEN = "(";
    public static final String ROUND_BRACET_CLOSE = ")";
    public static final String SQUARED_BRACET_OPEN = "[";
    public static final String SQUARED_BRACET_CLOSE = "]";
    public static final String CURLY_BRACET_OPEN = "{";
    public static final String CURLY_BRACET_CLOSE = "}";
    public static final String DIVIDER = ";";
    /**
     * STRING_A is the double quote character and STRING_B the single quote, giving two separate
     * quote characters.
     */
    public static final String STRING_A = "\"";
    public static final String STRING_B = "'";
}
