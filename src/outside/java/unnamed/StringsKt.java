/*
 * String helpers. appendElement writes one value into a StringBuilder, and trimIndent and
 * trimMargin re-lay multi-line text. Both trimming methods first collect every line from a cl0
 * iterator over the input. They then walk those lines with an index, so the first line and the one
 * at index Lists.c can be dropped when StringUtils.y holds for them. The kept lines are joined
 * through CollectionUtils3.w into a builder presized to the input length.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class StringsKt {
    /**
     * A converter takes precedence over the value's own type. A null value goes through
     * append(CharSequence), which appends the text null; a Character is appended as a char, and
     * anything else through toString.
     */
    public static void appendElement(StringBuilder sb, Object obj, Converter converter) throws IOException {
        if (converter != null) {
            sb.append((CharSequence) converter.convert(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            sb.append((CharSequence) obj);
        } else if (obj instanceof Character) {
            sb.append(((Character) obj).charValue());
        } else {
            sb.append((CharSequence) obj.toString());
        }
    }

    public static String trimIndent(String str) {
        List list;
        Intrinsics.e(str, "<this>");
        cl0 lines = new cl0(str);
        // Zero lines give EmptyList.J and one line gives Lists.d of it, so an ArrayList is built
        // only for two or more lines.
        if (!lines.hasNext()) {
            list = EmptyList.J;
        } else {
            Object next = lines.next();
            if (!lines.hasNext()) {
                list = Lists.d(next);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(next);
                while (lines.hasNext()) {
                    arrayList.add(lines.next());
                }
                list = arrayList;
            }
        }
        List iterable = list;
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : iterable) {
            // Only lines for which StringUtils.y is false take part in measuring the shared
            // indent.
            if (!StringUtils.y((String) obj)) {
                arrayList2.add(obj);
            }
        }
        ArrayList arrayList3 = new ArrayList(CollectionUtils.j(arrayList2));
        for (Object obj2 : arrayList2) {
            String str2 = (String) obj2;
            // Counts the leading characters for which qk2.c holds. A line made entirely of such
            // characters counts its full length instead of -1.
            int i = 0;
            while (true) {
                if (i >= str2.length()) {
                    i = -1;
                    break;
                } else if (!qk2.c(str2.charAt(i))) {
                    break;
                } else {
                    i++;
                }
            }
            if (i == -1) {
                i = str2.length();
            }
            arrayList3.add(Integer.valueOf(i));
        }
        Iterator it = arrayList3.iterator();
        Object obj3 = null;
        // Keeps the smallest count, taking the first one on ties. For example, counts 4, 2 and 6
        // give 2. With no measured lines the result stays null, which becomes 0.
        if (!it.hasNext()) {
            obj3 = null;
        } else {
            obj3 = it.next();
            while (it.hasNext()) {
                Object next2 = it.next();
                if (((Comparable) obj3).compareTo(next2) > 0) {
                    obj3 = next2;
                }
            }
        }
        Integer num = (Integer) obj3;
        int intValue = num != null ? num.intValue() : 0;
        int length = str.length();
        iterable.size();
        int c = Lists.c(iterable);
        ArrayList arrayList4 = new ArrayList();
        int i2 = 0;
        for (Object obj4 : iterable) {
            int i3 = i2 + 1;
            // The index can only go negative after int overflow; in that case Lists.i is called
            // and the method aborts.
            if (i2 < 0) {
                Lists.i();
                throw null;
            }
            String str3 = (String) obj4;
            // Each kept line goes through StringUtils.r with the minimum count. The first line, or
            // the line at index Lists.c, becomes null and is skipped when StringUtils.y holds for
            // it.
            String reindented = (((i2 == 0) || i2 == c) && StringUtils.y(str3)) ? null : StringUtils.r(intValue, str3);
            if (reindented != null) {
                arrayList4.add(reindented);
            }
            i2 = i3;
        }
        StringBuilder sb = new StringBuilder(length);
        CollectionUtils3.w(arrayList4, sb);
        return sb.toString();
    }

    public static String trimMargin(String str) {
        List list;
        Intrinsics.e(str, "<this>");
        // The margin prefix is fixed to a vertical bar, so this check runs StringUtils.y on a
        // constant.
        if (StringUtils.y("|")) {
            throw new IllegalArgumentException("marginPrefix must be non-blank string.");
        }
        cl0 lines = new cl0(str);
        if (!lines.hasNext()) {
            list = EmptyList.J;
        } else {
            Object next = lines.next();
            if (!lines.hasNext()) {
                list = Lists.d(next);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(next);
                while (lines.hasNext()) {
                    arrayList.add(lines.next());
                }
                list = arrayList;
            }
        }
        int length = str.length();
        list.size();
        int c = Lists.c(list);
        ArrayList arrayList2 = new ArrayList();
        int i = 0;
        for (Object obj : list) {
            int i2 = i + 1;
            String str2 = null;
            if (i < 0) {
                Lists.i();
                throw null;
            }
            String str3 = (String) obj;
            // Lines that are not dropped as the first or the Lists.c-indexed line are scanned for
            // their first character failing qk2.c.
            if (!((i == 0) || i == c) || !StringUtils.y(str3)) {
                int length2 = str3.length();
                int i3 = 0;
                while (true) {
                    if (i3 >= length2) {
                        i3 = -1;
                        break;
                    } else if (!qk2.c(str3.charAt(i3))) {
                        break;
                    } else {
                        i3++;
                    }
                }
                // When StringMatcher.m finds the bar at that position, only the text after it is
                // kept. For example, "   |abc" gives index 3 and substring(4), which is abc. Lines
                // without the bar, or made wholly of qk2.c characters, are kept unchanged.
                if (i3 != -1 && StringMatcher.m(str3, "|", i3, false)) {
                    str2 = str3.substring("|".length() + i3);
                    Intrinsics.d(str2, "substring(...)");
                }
                if (str2 == null) {
                    str2 = str3;
                }
            }
            if (str2 != null) {
                arrayList2.add(str2);
            }
            i = i2;
        }
        StringBuilder sb = new StringBuilder(length);
        CollectionUtils3.w(arrayList2, sb);
        return sb.toString();
    }
}
