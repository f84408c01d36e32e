#!/usr/bin/env python3
"""Compiles src/main/res with Debian's aapt into target/resources.ap_, keeping the ids of the given R.java.

Every resource that res/ defines and R.java names is pinned to R.java's id through a generated values/public.xml;
the library's R (com.calvafen.launcher.common.R) is generated with the same ids.
Usage: resources.py FRAMEWORK_RES_APK TARGET_DIR
"""
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET

framework, target = sys.argv[1], sys.argv[2]
res_dir = "src/main/res"
ANDROID = "{http://schemas.android.com/apk/res/android}"

pinned = {}
kind = None
for line in open("src/main/java/com/dorletec/mid/launcher/R.java", encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        pinned[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string-array": "array", "integer-array": "array", "array": "array"}
defined = {}  # (type, java name) -> resource name


def define(kind, name):
    defined[(kind, name.replace(".", "_"))] = name


for folder in sorted(os.listdir(res_dir)):
    base = folder.split("-")[0]
    for file in sorted(os.listdir(os.path.join(res_dir, folder))):
        path = os.path.join(res_dir, folder, file)
        if file.endswith(".xml"):
            text = open(path, encoding="utf-8").read()
            for name in re.findall(r"@\+id/(\w+)", text):
                define("id", name)
        if base != "values":
            define(base, file.split(".")[0])
            continue
        for el in ET.parse(path).getroot():
            if not isinstance(el.tag, str) or "name" not in el.attrib:
                continue
            if el.tag == "declare-styleable":
                for attr in el.iter("attr"):
                    if ":" not in attr.get("name"):
                        define("attr", attr.get("name"))
            elif el.tag == "item":
                define(el.get("type"), el.get("name"))
            else:
                define(VALUE_TAGS.get(el.tag, el.tag), el.get("name"))

public_dir = os.path.join(target, "public-res", "values")
os.makedirs(public_dir, exist_ok=True)
with open(os.path.join(public_dir, "public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for (kind, java_name), name in sorted(defined.items()):
        if (kind, java_name) in pinned:
            if kind == "id":
                out.write('  <item type="id" name="%s"/>\n' % name)
            out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, pinned[(kind, java_name)]))
    out.write("</resources>\n")

gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml",
                "-S", res_dir, "-S", os.path.join(target, "public-res"),
                "-I", framework, "-J", gen, "--custom-package", "com.calvafen.launcher.common",
                "-F", os.path.join(target, "resources.ap_")], check=True)
