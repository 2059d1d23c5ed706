#!/usr/bin/env python3
"""Writes one R class per library (its own names) and per extra app package (the app's names), with
the values of the merged table that aapt wrote (R.txt), so that com.meldevo.beam.R alone is whole.
Usage: rclasses.py MERGED_R_TXT OUT_DIR APP_PACKAGES(colon-separated) AAR_DIR..."""
import collections, os, sys

def read(path):
    entries = collections.OrderedDict()
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            entries[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return entries

def write(out, package, keys, merged):
    types = collections.OrderedDict()
    for t, n in keys:
        if (t, n) in merged:
            types.setdefault(t, []).append(n)
    lines = ["package %s;" % package, "", "public final class R {"]
    for t, names in types.items():
        lines.append("    public static final class %s {" % t)
        for n in names:
            kind, value = merged[(t, n)]
            if kind == "int[]":
                lines.append("        public static final int[] %s = %s;" % (n, value))
            else:
                lines.append("        public static final int %s = %s;" % (n, value))
        lines.append("    }")
    lines.append("}")
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("\n".join(lines) + "\n")

def app_names(merged, cache={}):
    """The (type, name) keys that src/main/res itself declares, whether or not a library has them too."""
    if cache:
        return cache["keys"]
    import glob, re
    keys, styleables = set(), set()
    for path in glob.glob("src/main/res/*/*.xml") + glob.glob("src/main/res/*/*.*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        text = open(path, errors="replace").read() if path.endswith(".xml") else ""
        if folder == "values":
            for tag, attrs in re.findall(r"<([a-z-]+)\s([^>]*?)/?>", text):
                name = re.search(r'\bname="([^"]+)"', attrs)
                if not name or name.group(1).startswith("android:"):
                    continue
                kind = re.search(r'\btype="([^"]+)"', attrs)
                tag = kind.group(1) if tag == "item" and kind else tag
                tag = {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(tag, tag)
                n = name.group(1).replace(".", "_")
                (styleables if tag == "styleable" else keys).add((tag, n))
        else:
            keys.add((folder, os.path.basename(path).split(".")[0]))
        keys.update(("id", n) for n in re.findall(r'"@\+id/([^"]+)"', text))
    keys.update(k for k in merged if k[0] == "styleable" and any(k[1] == s or k[1].startswith(s + "_") for _, s in styleables))
    cache["keys"] = keys
    return keys


merged = read(sys.argv[1])
out, app_packages, aars = sys.argv[2], [p for p in sys.argv[3].split(":") if p], sys.argv[4:]
library_keys, done = set(), set()
for aar in aars:
    manifest = open(os.path.join(aar, "AndroidManifest.xml")).read()
    package = manifest.split('package="', 1)[1].split('"', 1)[0]
    keys = list(read(os.path.join(aar, "R.txt")).keys())
    library_keys.update(keys)
    if package not in done:
        done.add(package)
        write(out, package, keys, merged)
app_keys = [k for k in merged if k in app_names(merged) or k not in library_keys]
for package in app_packages:
    write(out, package, app_keys, merged)
