#!/usr/bin/env python3
"""Build step (maven-antrun, generate-sources): makes the Android libraries usable by a plain
Maven build and by Robolectric.

- explodes every AAR that maven-dependency-plugin copied into target/aars/{main,test} and puts
  each classes.jar (and libs/*.jar) into target/classes or target/test-classes;
- runs Debian's aapt over the app manifest and every AAR's res/ to generate R.java for the app and
  every library package, and packs the resources apk Robolectric reads;
- writes com/android/tools/test_config.properties for Robolectric.

Usage: prepare_aars.py <target dir> <src/main dir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, src_main, framework = sys.argv[1:4]
exploded = os.path.join(target, "aars", "exploded")
shutil.rmtree(exploded, ignore_errors=True)

ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
L_STAR = "0x01010647"  # android:lStar (API 31), absent from the Android 10 framework-res


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF":
                continue
            z.extract(name, dest)


res_dirs, packages, test_activities = [], [], []
for scope, classes in (("main", "classes"), ("test", "test-classes")):
    out_classes = os.path.join(target, classes)
    os.makedirs(out_classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(target, "aars", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        d = os.path.join(exploded, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.exists(jar):
                unpack_jar(jar, out_classes)
        manifest = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        if pkg not in packages:
            packages.append(pkg)
        if "ui-test-manifest" in name:
            test_activities += re.findall(r"<activity\b.*?(?:/>|</activity>)", manifest, re.S)
        res = os.path.join(d, "res")
        if os.path.isdir(res) and os.listdir(res):
            for xml in glob.glob(os.path.join(res, "values*", "*.xml")):
                text = open(xml, encoding="utf-8").read()
                # aapt (v1) reads neither the aapt2 shorthand <id name=".."/> nor android:lStar.
                fixed = re.sub(r"<id name=", '<item type="id" name=', text)
                fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
                if fixed != text:
                    open(xml, "w", encoding="utf-8").write(fixed)
            res_dirs.append(res)

# The merged manifest that Robolectric reads: the app's, plus the test activities of
# ui-test-manifest (createComposeRule hosts its content in ComponentActivity).
app_manifest = open(os.path.join(src_main, "AndroidManifest.xml"), encoding="utf-8").read()
merged = app_manifest.replace("</application>", "\n".join(test_activities) + "\n</application>")
merged_path = os.path.join(target, "merged", "AndroidManifest.xml")
os.makedirs(os.path.dirname(merged_path), exist_ok=True)
open(merged_path, "w", encoding="utf-8").write(merged)

r_dir = os.path.join(target, "generated-sources", "r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
       "-I", framework, "-M", merged_path, "-J", r_dir, "-F", apk]
app_res = os.path.join(src_main, "res")
if os.path.isdir(app_res):
    cmd += ["-S", app_res]
for res in res_dirs:
    cmd += ["-S", res]
extra = [p for p in packages if p != "app.streame.tv"]
cmd += ["--extra-packages", ":".join(extra)]
subprocess.run(cmd, check=True)


def restore_lstar(path):
    """Put android:lStar back into the ColorStateListItem styleable, sorted, indices renumbered."""
    text = open(path, encoding="utf-8").read()
    m = re.search(r"(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)", text)
    if not m:
        return
    ids = [s.strip() for s in m.group(2).split(",") if s.strip()]
    names = dict((int(v), n) for n, v in re.findall(r"public static (?:final )?int ColorStateListItem_(\w+)\s*=\s*(\d+);", text))
    entries = [(ids[i], names.get(i)) for i in range(len(ids))]
    entries.append((L_STAR, "android_lStar"))
    entries.sort(key=lambda e: int(e[0], 16))
    text = text[:m.start(2)] + "\n            " + ", ".join(e[0] for e in entries) + "\n        " + text[m.end(2):]
    text = re.sub(r"\s*public static (?:final )?int ColorStateListItem_\w+\s*=\s*\d+;", "", text)
    decl = "".join(f"\n        public static int ColorStateListItem_{n}={i};" for i, (_, n) in enumerate(entries) if n)
    text = text.replace(text[m.start():m.start() + len(m.group(1))], m.group(1), 1)
    idx = text.index("public static final int[] ColorStateListItem")
    end = text.index("};", idx) + 2
    text = text[:end] + decl + text[end:]
    open(path, "w", encoding="utf-8").write(text)


for r_java in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
    restore_lstar(r_java)

config_dir = os.path.join(target, "generated-test-resources", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_merged_manifest={merged_path}\n")
    f.write(f"android_resource_apk={apk}\n")
    f.write("android_custom_package=app.streame.tv\n")
