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
        // A null value is kept as "null" here; the game records it as "~~NULL~~".
        details.add(new String[]{name, String.valueOf(value)});
        return this;
    }
}
