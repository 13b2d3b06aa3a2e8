#!/usr/bin/env python3
# Resolve tools/deps.txt as Gradle would (highest version wins; KMP root modules redirect to their -android/-jvm
# variant; androidx POM dependencyManagement = Gradle constraints; type from POM packaging) and write deps/pom.xml:
# the flattened closure with real types, every transitive excluded. POMs come through mvn (one call per graph level).
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET
M2, ROOT = os.path.expanduser("~/.m2/repository"), os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
X = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
MISSING, MODELS = set(), {}
def pom(g, a, v): return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
def fetch(coords):  # download POMs (+ parents/BOMs) in one mvn call; remember those the registry lacks
    todo = sorted({c for c in coords if not os.path.exists(pom(*c))} - MISSING)
    while todo:
        d = tempfile.mkdtemp(); deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>"
                                               f"<version>{v}</version><type>pom</type>{X}</dependency>" for g, a, v in todo)
        open(f"{d}/pom.xml", "w").write("<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x"
                                        f"</artifactId><version>1</version><dependencies>{deps}</dependencies></project>")
        r = subprocess.run(["mvn", "-B", "-q", "-U", "dependency:resolve"], cwd=d, capture_output=True, text=True)
        if r.returncode == 0: return
        bad = set(re.findall(r"([\w.\-]+):([\w.\-]+):pom:([\w.\-]+)", r.stdout.split("could not be resolved:", 1)[-1]))
        if not bad & set(todo): sys.exit("mvn failed fetching POMs:\n" + r.stdout[-3000:])
        MISSING.update(bad); todo = [c for c in todo if c not in bad]
def model(g, a, v):  # parent chain, properties, dependencyManagement (+ BOM imports), dependencies, packaging
    if (g, a, v) in MODELS: return MODELS[(g, a, v)]
    fetch([(g, a, v)])
    if not os.path.exists(pom(g, a, v)): return None
    root = ET.parse(pom(g, a, v)).getroot()
    for e in root.iter(): e.tag = e.tag.split("}")[-1]
    props, dm, deps, par = {}, {}, [], root.find("parent")
    if par is not None:
        pm = model(*(par.findtext(x).strip() for x in ("groupId", "artifactId", "version")))
        props.update(pm["props"]); dm.update(pm["dm"]); deps += pm["deps"]
        props["project.parent.version"] = par.findtext("version").strip()
    props.update({"project.groupId": g, "project.version": v, "project.artifactId": a, "pom.version": v})
    props.update({e.tag: (e.text or "").strip() for e in (root.find("properties") or [])})
    def interp(s):
        for _ in range(10): s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    rd = lambda e: {k: interp((e.findtext(k) or "").strip()) for k in
                    ("groupId", "artifactId", "version", "scope", "optional", "classifier")}
    for d in map(rd, root.findall("dependencyManagement/dependencies/dependency")):
        if d["scope"] != "import": dm[(d["groupId"], d["artifactId"])] = d["version"]
        else: [dm.setdefault(k, kv) for k, kv in model(d["groupId"], d["artifactId"], d["version"])["dm"].items()]
    deps = deps + [rd(e) for e in root.findall("dependencies/dependency")]
    for d in deps: d["version"] = d["version"] or dm.get((d["groupId"], d["artifactId"]), "")
    MODELS[(g, a, v)] = m = {"dm": dm, "deps": deps, "props": props, "packaging": interp(root.findtext("packaging") or "jar")}
    return m
def vkey(v):  # numbers compare as numbers; alpha/beta/rc/snapshot sort before the release
    return [(2, int(p), "") if p.isdigit() else (0 if re.sub(r"\d", "", p.lower()) in ("alpha", "beta", "rc", "snapshot")
            else 1, 0, p.lower()) for p in re.split(r"[.\-]", v)] + [(1.5, 0, "")]
def pick(v): return v.strip("[]() ").split(",")[0].strip() or v  # "[1.7.5]", "[1.0,2.0)" -> lower bound
def up(req, k, v):
    if v and (k not in req or vkey(v) > vkey(req[k])): req[k] = v
def resolve(seeds, forced):
    sel = {(g, a): v for g, a, v in seeds}
    while True:  # fixpoint: walk the graph with the current selection until no version rises
        req, seen, edges, level = dict(sel), set(), {}, [(g, a) for g, a, v in seeds]
        while level:
            level = [k for k in dict.fromkeys(level) if k not in seen]
            fetch([(*k, forced.get(k, req[k])) for k in level]); nxt = []
            for ga in level:
                seen.add(ga); m = model(*ga, forced.get(ga, req[ga])); edges[ga] = []
                if m is None: continue
                for d in m["deps"]:
                    if d["scope"] in ("test", "provided", "system") or d["optional"] == "true" or d["classifier"]: continue
                    k = (d["groupId"], d["artifactId"]); up(req, k, pick(d["version"])); edges[ga].append(k); nxt.append(k)
                if ga[0].startswith("androidx."):
                    for (cg, ca), cv in m["dm"].items():
                        for k in ((cg, ca), (cg, ca + "-android"), (cg, ca + "-jvm")):
                            if k in req: up(req, k, pick(cv))
            level = nxt
        for (g, a), v in list(req.items()):  # a variant X-jvm / X-android drags its KMP root X along
            for suf in ("-jvm", "-android"):
                if a.endswith(suf) and (g, a[:-len(suf)]) in req: up(req, (g, a[:-len(suf)]), v)
        new = {k: v for k, v in req.items() if k not in sel or vkey(v) > vkey(sel[k])}
        sel.update(new)
        if not new:
            res = {k: forced.get(k, v) for k, v in sel.items() if k in seen}
            bad = [f"{g}:{a}:{v}" for (g, a), v in res.items() if model(g, a, v) is None]
            if bad: sys.exit("selected versions not served here (add 'force' lines): " + " ".join(bad))
            return res, edges
seeds, forced, test = [], {}, set()
for w in (line.split("#")[0].split() for line in open(f"{ROOT}/tools/deps.txt")):
    if not w: continue
    g, a, v = w[1].split(":")
    if w[0] == "force": forced[(g, a)] = v
    else: seeds.append((g, a, v)); test |= {(g, a)} if w[0] == "test" else set()
sel, edges = resolve(seeds, forced)
main, st = set(), [(g, a) for g, a, v in seeds if (g, a) not in test]
while st:
    k = st.pop()
    if k not in main: main.add(k); st += edges.get(k, [])
rows = []
for (g, a), v in sorted(sel.items()):
    m = model(g, a, v)
    if m["packaging"] == "pom" or any(d["groupId"] == g and d["artifactId"] in (a + "-android", a + "-jvm")
                                      for d in m["deps"]): continue  # KMP root module: only its edges count
    rows.append((g, a, v, "aar" if m["packaging"] == "aar" else "jar", "compile" if (g, a) in main else "test"))
os.makedirs(f"{ROOT}/deps", exist_ok=True)
open(f"{ROOT}/deps/pom.xml", "w").write(
    '<?xml version="1.0" encoding="UTF-8"?>\n<!-- GENERATED by tools/gen-deps.py from tools/deps.txt; do not edit -->\n'
    '<project xmlns="http://maven.apache.org/POM/4.0.0">\n  <modelVersion>4.0.0</modelVersion>\n  <groupId>online.alvovio</groupId>'
    '<artifactId>cashkaha-deps</artifactId><version>0.1</version><packaging>pom</packaging>\n  <dependencies>\n' + "".join(
        f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>"
        f"<scope>{s}</scope>{X}</dependency>\n" for g, a, v, t, s in rows) + "  </dependencies>\n</project>\n")
print("\n".join(f"{s:7} {t} {g}:{a}:{v}" for g, a, v, t, s in rows) + f"\n{len(rows)} artifacts")
