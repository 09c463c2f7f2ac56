/*
 * Holds a report together with an identifier and a path in public final fields, set once by the
 * constructor.
 */
package report;

public class ReportInfo {
    public final String identifier;
    public final String path;
    public final Report report;

    public ReportInfo(String identifier, String path, Report report) {
        this.identifier = identifier;
        this.path = path;
        this.report = report;
    }
}
