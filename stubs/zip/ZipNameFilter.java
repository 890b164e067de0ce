// Stand-in for the app's zip name filter (zip.ZipNameFilter): zt-zip's NameMapper, which maps an
// entry name to the path it is written to, or null to skip the entry.
package zip;

public interface ZipNameFilter extends org.zeroturnaround.zip.NameMapper {
}
