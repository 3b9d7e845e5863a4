// Stand-in for the Hyphenate chat SDK's HanziToPinyin: splits a text into tokens, each Chinese character becoming its
// pinyin (upper case, no tone, through pinyin4j) and each run of other characters one token as it is.
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] pinyin;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (pinyin != null && pinyin.length > 0 || Character.isWhitespace(c)) {
                flush(tokens, run);
                if (!Character.isWhitespace(c)) {
                    tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
                }
            } else {
                run.append(c);
            }
        }
        flush(tokens, run);
        return tokens;
    }

    private static void flush(ArrayList<Token> tokens, StringBuilder run) {
        if (run.length() > 0) {
            String s = run.toString();
            // A run that mixes ASCII and other characters becomes one UNKNOWN token here, while
            // the SDK's HanziToPinyin starts a new token wherever a run switches between Latin and
            // unknown characters.
            tokens.add(new Token(s.matches("\\p{ASCII}+") ? Token.LATIN : Token.UNKNOWN, s, s));
            run.setLength(0);
        }
    }
}
