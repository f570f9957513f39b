/*
 * Turns recognized text, or a parser's JSON result, into a packed int command, using a word table
 * read once from the asset type.dat. The constructor fills the maps from the file's
 * semicolon-separated sections, then buildFinder derives a prefix index from the words in belong.
 * interpret scans raw text with a small state machine to pick out up to two known words, and
 * validRule packs their types together with the matching sentence's domain and index. mixCmd packs
 * the same layout from the keys and keywords of a JSON object. The LISTEN_ constants are status
 * codes passed to onInstruction in place of a command.
 */
package com.baidu.sw.speaker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdTranslator {
    /**
     * Status codes sit in the top hex digit. LISTEN_CMD has the same value as the marker that
     * validRule, mixCmd and SpeechTeller OR into packed commands. SpeechTeller ORs LISTEN_WAVE
     * with a volume level in the low bits.
     */
    public static final int LISTEN_START = 0x40000000;
    public static final int LISTEN_END = 0x50000000;
    public static final int LISTEN_CMD = 0x70000000;
    public static final int LISTEN_WAVE = 0x60000000;
    public static final int LISTEN_NO_NET = 0x10000000;
    public static final int LISTEN_NO_SOUND = 0x20000000;
    public static final int LISTEN_NO_PERMISSION = 0x30000000;

    /**
     * Domain name (a value of sentence) to the number that validRule and mixCmd shift left by 22.
     */
    private Map<String, Integer> domain = new HashMap<String, Integer>();
    /**
     * Word to its type code: the first word's code goes in bits 8 to 15 and the second word's code
     * in the low byte.
     */
    private Map<String, Integer> type = new HashMap<String, Integer>();
    /**
     * Key made by concatenating the groups (belong values) of the words in order, mapped to a
     * domain name.
     */
    private Map<String, String> sentence = new HashMap<String, String>();
    /**
     * Same key as sentence, mapped to its 1-based position within a run of consecutive entries
     * that share a domain.
     */
    private Map<String, Integer> saying = new HashMap<String, Integer>();
    /**
     * Word to group. Its keys are the only words interpret can find.
     */
    private Map<String, String> belong = new HashMap<String, String>();
    /**
     * Debug text that the constructor appends to while reading sections 1 to 3.
     */
    public String show = "data: \n";

    /**
     * States of interpret: looking for a first word, extending it, looking for a second word,
     * extending that, and done, which ends the scan loop.
     */
    private static final int ZERO_MATCH = 0;
    private static final int MATCHING_FIRST = 1;
    private static final int ONE_MATCH = 2;
    private static final int MATCHING_SECOND = 3;
    private static final int TWO_MATCH = 4;


    /**
     * These three are built only by buildFinder, from the keys of belong.
     */
    private Set<Character> validFirst;
    private Set<String> completeWord;
    /**
     * Proper prefix mapped to the characters that can follow it. Entries repeat when words share a
     * prefix and its next character.
     */
    private Map<String, List<Character>> next;


    private static final String FILE_NAME = "type.dat";

    /**
     * Must run after belong is filled. If belong is empty, every lookup fails and interpret
     * returns 0. Example: for the word "abc", validFirst gets 'a', completeWord gets "abc", and
     * next gets "a"→['b'] and "ab"→['c'].
     */
    private void buildFinder() {
        validFirst = new HashSet<Character>();
        completeWord = new HashSet<String>();
        next = new HashMap<String, List<Character>>();

        for (Map.Entry<String, String> item : belong.entrySet()) {
            String word = item.getKey();
            validFirst.add(word.charAt(0));
            completeWord.add(word);
            for (int i = 1; i < word.length(); i++) {
                String sub = word.substring(0, i);
                if (next.containsKey(sub)) {
                    List<Character> use = next.get(sub);
                    use.add(word.charAt(i));
                } else {
                    List<Character> use = new ArrayList<Character>();
                    use.add(word.charAt(i));
                    next.put(sub, use);
                }
            }
        }
    }


    /**
     * Only the first line of the asset is read. Section 0 holds word=group, section 1 word=code,
     * section 2 name=code, and section 3 groups=domain. Any exception (missing asset, missing
     * section, non-numeric code) is printed and stops parsing where it occurs, leaving the maps
     * partly filled. buildFinder still runs afterwards on whatever belong holds.
     */
    public CmdTranslator(Context c) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getResources().getAssets().open(FILE_NAME)));

            String[] seg = reader.readLine().split(";");
            String[] ss = seg[0].split(",");

            for (String s : ss) {
                String[] pair = s.split("=");
                belong.put(pair[0], pair[1]);
            }

            show += (seg[1] + "\n");
            String[] ss1 = seg[1].split(",");
            for (String s : ss1) {
                String[] pair = s.split("=");
                type.put(pair[0], Integer.parseInt(pair[1]));
            }

            show += (seg[2] + "\n");
            String[] ss2 = seg[2].split(",");
            for (String s : ss2) {
                String[] pair = s.split("=");
                domain.put(pair[0], Integer.parseInt(pair[1]));
            }

            // Indices follow the file order and restart at 1 whenever an entry's domain differs
            // from the previous entry's. Example: "x=A,y=A,z=B,w=A" gives x→1, y→2, z→1, w→1.
            int index = 1;
            String last = "";
            String[] ss3 = seg[3].split(",");
            for (String s : ss3) {
                String[] pair = s.split("=");
                sentence.put(pair[0], pair[1]);
                if (last.equals("") || !last.equals(pair[1])) {
                    index = 1;
                    saying.put(pair[0], index);
                    last = pair[1];
                } else {
                    index++;
                    saying.put(pair[0], index);
                }
                show += pair[0] + "=" + index + ", ";
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildFinder();
    }

    private boolean findStarter(char cur) {
        return validFirst.contains(cur);
    }

    /**
     * A current that is no key of next, that is, no proper prefix of any word, cannot go further.
     */
    private boolean canAhead(String current, char cur) {
        List<Character> possible = next.get(current);
        if (possible == null) {
            return false;
        }
        for (Character item : possible) {
            if (item == cur) {
                return true;
            }
        }
        return false;
    }

    private boolean complete(String cur) {
        return completeWord.contains(cur);

    }

    /**
     * phrase holds one or two words found by interpret, in the order they were found. The group
     * strings concatenate into the sentence key, while the type codes fill the low 16 bits.
     * Example: types 3 and 5 give 0x0305. If the key maps to a domain numbered 1 with saying 2,
     * the result is 0x70000000|0x400000|0x20000|0x0305 = 0x70420305.
     */
    private int validRule(List<String> phrase) {
        String first = phrase.get(0);
        int cmd = type.get(first);
        String sentance = belong.get(first);
        cmd <<= 8;

        if (phrase.size() == 2) {
            String second = phrase.get(1);
            cmd |= type.get(second);
            sentance += belong.get(second);
        }

        // layout: 0x7 marker | domain type << 22 | saying index << 16 | first type << 8 | second type
        String domainStr = sentence.get(sentance);
        // A group sequence with no sentence entry discards the type bits and yields 0, which
        // getParsed's fallback treats as no command.
        if (domainStr == null) {
            cmd = 0x0;
        } else {
            int domainType = domain.get(domainStr);
            int domainIndex = saying.get(sentance);
            domainType <<= 22;
            domainIndex <<= 16;
            cmd |= (0x70000000 | domainType | domainIndex);
        }

        return cmd;
    }

    /**
     * Scans left to right and skips characters until one can start a word. It extends the word
     * only along the next index and accepts the first complete word reached, so with the words
     * "ab" and "abc" it stops at "ab". The scan ends after a second word or at the end of raw.
     * With no word found it returns 0, without calling validRule.
     */
    public int interpret(String raw) {
        int state = ZERO_MATCH;
        List<String> segs = new ArrayList<String>();

        String current = "";

        int i = 0;
        char cur;
        while (i < raw.length() && state != TWO_MATCH) {
            cur = raw.charAt(i);
            switch (state) {
                case ZERO_MATCH:
                    if (findStarter(cur)) {
                        current += cur;
                        state = MATCHING_FIRST;
                    }
                    i += 1;
                    break;
                // When extension fails, i is not advanced, so the same character is retried as the
                // start of the next word. Example with the words "ab" and "cd" and raw "acd": 'a'
                // starts a word, 'c' cannot follow it and "a" is not a word, so the scan resets.
                // 'c' is retested, starts "c", and 'd' completes "cd".
                case MATCHING_FIRST:
                    if (canAhead(current, cur)) {
                        current += cur;
                        if (complete(current)) {
                            segs.add(current);
                            current = "";
                            state = ONE_MATCH;
                            i += 1;
                        } else {
                            i += 1;
                        }
                    } else if (complete(current)) {
                        segs.add(current);
                        current = "";
                        state = ONE_MATCH;
                    } else {
                        current = "";
                        state = ZERO_MATCH;
                    }
                    break;
                case ONE_MATCH:
                    if (findStarter(cur)) {
                        current += cur;
                        state = MATCHING_SECOND;
                    }
                    i += 1;
                    break;
                // A completed second word moves straight to TWO_MATCH, which exits the loop, so
                // current does not need clearing. A failed extension goes back to ONE_MATCH with i
                // unchanged.
                case MATCHING_SECOND:
                    if (canAhead(current, cur)) {
                        current += cur;
                        if (complete(current)) {
                            segs.add(current);
                            state = TWO_MATCH;
                        } else {
                            i += 1;
                        }
                    } else if (complete(current)) {
                        segs.add(current);
                        state = TWO_MATCH;
                    } else {
                        current = "";
                        state = ONE_MATCH;
                    }
                    break;
            }
        }

        // With a single word, only bits 8 to 15 carry a type and the low byte stays 0.
        return (segs.size() == 0) ? 0 : validRule(segs);
    }

    /**
     * Expects result._results to be an object whose keys are group names and whose values each
     * carry a "keyword". The keys, concatenated in iterator order, form the sentence key. For
     * example, keys "g1" then "g2" give "g1g2". Only the first two keywords are packed. An unknown
     * key or a JSONException returns 0.
     */
    public int mixCmd(String json) {
        int cmd = 0;
        try {
            JSONObject result = new JSONObject(json).getJSONObject("result").getJSONObject("_results");
            String sentance = "";
            Iterator<String> it = result.keys();
            List<String> value = new ArrayList<String>();
            while (it.hasNext()) {
                String key = it.next();
                String keyWord = result.getJSONObject(key).getString("keyword");
                value.add(keyWord);
                sentance += key;
            }

            String domainStr = sentence.get(sentance);
            if (domainStr == null) {
                cmd = 0x0;
            } else {
                int domainType = domain.get(domainStr);
                domainType <<= 22;
                int domainIndex = saying.get(sentance);
                domainIndex <<= 16;
                int one = type.get(value.get(0));
                one <<= 8;

                cmd = (0x70000000 | domainType | domainIndex | one);
                if (value.size() == 2) {
                    int two = type.get(value.get(1));
                    cmd |= two;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

}
