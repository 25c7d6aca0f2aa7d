/*
 * Holds a history result: an image, a URL and a list of code entries, each with a description and
 * a time.
 */
package net.evvotix.crazycode.model;

import java.util.List;

public class HistoryCodeModel {

    public String img;
    public String url;
    public List<CodeModel> list;

    public static class CodeModel {
        public String desp;
        public String code;
        public String code_time;
    }
}
