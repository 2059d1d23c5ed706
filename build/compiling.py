#!/usr/bin/env python3
"""Finds which source files compile, so that pom.xml's excludes follow the code.

  build/compiling.py [--dir BUILD_DIR] [--write-pom] [FILE_OR_FOLDER ...]

Compiles with javac (in BUILD_DIR/check, default target-check) the files that pom.xml builds now plus
the ones named, drops each file that has an error and compiles again until the rest compiles; prints
the errors of the first pass for the named files, and the named files that compile. With --write-pom,
every Java file under src/main/java is tried and pom.xml's exclude list is written anew from the result.
"""
import fnmatch, glob, os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
args, build, write_pom = sys.argv[1:], "target-check", False
if "--dir" in args:
    i = args.index("--dir"); build = args[i + 1]; del args[i:i + 2]
if "--write-pom" in args:
    args.remove("--write-pom"); write_pom = True
SRC = "src/main/java"
pom = open("pom.xml").read()
excludes = re.findall(r"<exclude>([^<]+)</exclude>", pom)
everything = sorted(os.path.relpath(f, SRC) for f in glob.glob(SRC + "/**/*.java", recursive=True))


def excluded(f):
    return any(fnmatch.fnmatch(f, e) if not e.endswith("/**") else f.startswith(e[:-2]) for e in excludes)


named = set()
for a in args:
    a = os.path.relpath(os.path.abspath(a), os.path.join(root, SRC))
    named.update(f for f in everything if f == a or f.startswith(a.rstrip("/") + "/"))
files = set(everything) if write_pom else {f for f in everything if not excluded(f)} | named

if not os.path.isdir(os.path.join(build, "generated-sources/r")) or "--res" in sys.argv:
    subprocess.run(["mvn", "-q", "-B", "-Dbuild.dir=" + os.path.abspath(build), "generate-sources"], check=True)
import hashlib
deps = re.sub(r"<excludes>.*?</excludes>", "", pom, flags=re.S)
cp_file = os.path.join(build, "cp-%s.txt" % hashlib.md5(deps.encode()).hexdigest()[:12])
if not os.path.exists(cp_file):
    subprocess.run(["mvn", "-q", "-B", "-Dbuild.dir=" + os.path.abspath(build), "dependency:build-classpath",
                    "-Dmdep.includeScope=compile", "-Dmdep.outputFile=" + os.path.abspath(cp_file)], check=True,
                   stdout=subprocess.DEVNULL)
cp = [p for p in open(cp_file).read().strip().split(":") if not p.endswith(".aar")] + [os.path.join(build, "aar/classes")]
r_files = glob.glob(os.path.join(build, "generated-sources/r/**/*.java"), recursive=True)
r_files += glob.glob("stubs/libraries/**/*.java", recursive=True)
# The Kotlin files that pom.xml compiles, through the compiler that the kotlin plugin brings.
kotlin = [k.replace("${project.basedir}", root) for k in re.findall(r"<sourceDir>([^<]+\.kt)</sourceDir>", pom)]
if kotlin:
    m2 = os.path.expanduser("~/.m2/repository/org/jetbrains")
    version = re.search(r"<kotlin.version>([^<]+)<", pom).group(1)
    kcp = [glob.glob("%s/kotlin/%s/%s/*.jar" % (m2, a, version))[0] for a in
           ("kotlin-compiler-embeddable", "kotlin-stdlib", "kotlin-script-runtime", "kotlin-daemon-embeddable")]
    kcp += glob.glob(m2 + "/intellij/deps/trove4j/*/*.jar")[:1] + glob.glob(m2 + "/annotations/13.0/*.jar") + sorted(glob.glob(m2 + "/../jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar"))[-1:]
    kargs = re.findall(r"<arg>(-Xnullability[^<]+)</arg>", pom)
    kout = os.path.join(build, "kotlin-classes")
    subprocess.run(["rm", "-rf", kout])
    res = subprocess.run(["java", "-cp", ":".join(kcp), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-no-stdlib", "-no-reflect",
                          "-jvm-target", "17", "-cp", ":".join(cp), "-d", kout, "-Xjava-source-roots=%s/%s,%s" % (
                              root, SRC, os.path.join(build, "generated-sources/r"))] + kargs + kotlin, capture_output=True, text=True)
    if res.returncode:
        print(res.stderr[-3000:])
    cp.append(kout)
out = os.path.join(build, "check")
first = None
while True:
    subprocess.run(["rm", "-rf", out])
    with open(os.path.join(build, "sources.txt"), "w") as f:
        f.write("\n".join([os.path.join(SRC, x) for x in sorted(files)] + r_files) + "\n")
    res = subprocess.run(["javac", "-d", out, "-cp", ":".join(cp), "-Xmaxerrs", "100000", "-nowarn", "-encoding", "UTF-8",
                          "--release", "17", "-proc:none", "@" + os.path.join(build, "sources.txt")],
                         capture_output=True, text=True)
    if first is None:
        first = res.stderr
    bad = {os.path.relpath(m, SRC) for m in re.findall(r"^(\S+\.java):\d+: error", res.stderr, re.M)}
    bad &= files
    if res.returncode == 0 or not bad:
        if res.returncode:
            print(res.stderr[-3000:]); sys.exit(2)
        break
    files -= bad

if named:
    keep = [l for l in re.split(r"\n(?=\S+\.java:\d+: )", first) if os.path.relpath(l.split(":")[0], SRC) in named]
    print("\n".join(keep))
    print("== named files that compile: %d of %d" % (len(named & files), len(named)))
    for f in sorted(named & files):
        print("   ", f)
print("== files that compile: %d of %d" % (len(files), len(everything)))

if write_pom:
    bad = set(everything) - files
    lines = []

    def walk(d):
        under = [f for f in everything if f.startswith(d + "/")]
        if under and all(f in bad for f in under):
            lines.append(d + "/**"); return
        lines.extend(f for f in under if os.path.dirname(f) == d and f in bad)
        for s in sorted({f[len(d) + 1:].split("/")[0] for f in under if os.path.dirname(f) != d}):
            walk(d + "/" + s)

    for top in sorted({f.split("/")[0] for f in everything if "/" in f}):
        walk(top)
    block = "".join("                            <exclude>%s</exclude>\n" % l for l in lines)
    pom = open("pom.xml").read()  # as it is now: others may have changed it while javac ran
    pom = re.sub(r"(<excludes>\n)(.*?)(\s*</excludes>)", lambda m: m.group(1) + block.rstrip("\n") + m.group(3), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
    print("== pom.xml: %d exclude lines" % len(lines))
