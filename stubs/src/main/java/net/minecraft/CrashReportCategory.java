// Stand-in for the host's net.minecraft.CrashReportCategory: a titled list of details for a crash report.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class CrashReportCategory {
    private final String title;
    private final List<String[]> details = new ArrayList<>();

    public CrashReportCategory(String title) {
        this.title = title;
    }

    public CrashReportCategory setDetail(String name, Object value) {
        details.add(new String[]{name, String.valueOf(value)});
        return this;
    }

    // SRG name of setDetail used by a decompiled file.
    public CrashReportCategory m_128159_(String name, Object value) {
        return setDetail(name, value);
    }

    public void getDetails(StringBuilder out) {
        out.append("-- ").append(title).append(" --\nDetails:");
        for (String[] d : details) out.append("\n\t").append(d[0]).append(": ").append(d[1]);
    }
}
