package com.alviren.loh.ui.view.azlist;

import java.util.Comparator;

/**
 * Orders A-Z rows by section letter, with "#" (anything not a letter) after Z.
 */
public class SectionComparator implements Comparator<AZItem<?>> {
    @Override
    public int compare(AZItem<?> o1, AZItem<?> o2) {
        String s1 = o1.getSection();
        String s2 = o2.getSection();
        boolean other1 = "#".equals(s1);
        boolean other2 = "#".equals(s2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return s1.compareTo(s2);
    }
}
