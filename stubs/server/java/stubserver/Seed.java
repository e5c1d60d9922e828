// Stand-in back-end for tests and manual runs: reads seed.txt. One record a line:
//   kind|field=value|field=value ...      (# starts a comment line)
// The field names are the public fields of Member / Model.*; "\n" in a value is a line break;
// long fields take a time: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, now, now-30d, now+2h, now-15m, or ms.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class Seed {
    private Seed() {
    }

    static void load(StubServer s, File file) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            try {
                switch (parts[0]) {
                    case "member": {
                        Member m = fill(new Member(), parts);
                        if (m.uid == null) m.uid = m.vipId;
                        s.members.put(m.vipId, m);
                        break;
                    }
                    case "category": s.categories.add(fill(new Model.Category(), parts)); break;
                    case "music": s.music.add(fill(new Model.Music(), parts)); break;
                    case "article": s.articles.add(fill(new Model.Article(), parts)); break;
                    case "goods": s.goods.add(fill(new Model.Goods(), parts)); break;
                    case "paytype": s.payTypes.add(fill(new Model.PayType(), parts)); break;
                    case "package": s.packages.add(fill(new Model.CurePackage(), parts)); break;
                    case "points": s.pointsProducts.add(fill(new Model.PointsProduct(), parts)); break;
                    case "suggest": s.suggests.add(fill(new Model.Suggest(), parts)); break;
                    case "testlog": {
                        Model.TestLog t = fill(new Model.TestLog(), parts);
                        if (t.id == null) t.id = s.newId();
                        s.testLogs.add(t);
                        break;
                    }
                    case "survey": s.surveys.add(fill(new Model.Survey(), parts)); break;
                    case "msg": {
                        Model.Msg m = fill(new Model.Msg(), parts);
                        if (m.id == null) m.id = s.newId();
                        s.msgs.add(m);
                        break;
                    }
                    case "income": s.incomes.add(fill(new Model.Income(), parts)); break;
                    case "withdraw": s.withdraws.add(fill(new Model.Withdraw(), parts)); break;
                    default: throw new IllegalArgumentException("unknown kind " + parts[0]);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e, e);
            }
        }
    }

    private static <T> T fill(T o, String[] parts) throws ReflectiveOperationException {
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("no '=' in " + parts[i]);
            String k = parts[i].substring(0, eq).trim(), v = parts[i].substring(eq + 1).replace("\\n", "\n");
            Field f = o.getClass().getField(k);
            Class<?> t = f.getType();
            if (t == String.class) f.set(o, v);
            else if (t == int.class) f.setInt(o, Integer.parseInt(v.trim()));
            else if (t == long.class) f.setLong(o, time(v.trim()));
            else if (t == double.class) f.setDouble(o, Double.parseDouble(v.trim()));
            else if (t == boolean.class) f.setBoolean(o, Boolean.parseBoolean(v.trim()));
            else if (t == List.class) f.set(o, new ArrayList<>(StubServer.csv(v)));
            else throw new IllegalArgumentException("field type " + t + " of " + k);
        }
        return o;
    }

    static long time(String v) {
        if (v.matches("-?[0-9]{6,}")) return Long.parseLong(v);
        if (v.startsWith("now")) {
            long t = StubServer.now();
            if (v.length() > 3) {
                long n = Long.parseLong(v.substring(3, v.length() - 1));
                char unit = v.charAt(v.length() - 1);
                t += n * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : unit == 'm' ? 60000L : 1000L);
            }
            return t;
        }
        long t = StubServer.parseTime(v);
        if (t < 0) throw new IllegalArgumentException("bad time " + v);
        return t;
    }
}
