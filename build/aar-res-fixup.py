#!/usr/bin/env python3
"""Rewrite an unpacked AAR's res/ (in place) into what Debian's aapt 1 (10.0.0) with the
API-29 framework-res accepts. Only library resources are touched, never the app's.
  1. <id name="x"/>                    -> <item type="id" name="x"/>       (aapt 1 has no <id> tag)
  2. <attr format=".." name="android:x"/> in a styleable -> <attr name="android:x"/>
                                                                        (aapt 1: 'already defined')
  3. "@id/x" in layouts                -> "@+id/x"   (forward references inside one layout)
  4. <macro name="m">v</macro>         -> '@macro/m' replaced by v everywhere, macros dropped
  5. qualifier dirs -v30 and up        -> removed (they need API 30+ framework symbols)
  7. <dimen name="x">30%</dimen>       -> <item name="x" type="dimen" format="fraction">30%</item>
  6. <attr name="android:lStar"/>      -> <attr name="android_lStar" format="float"/>
       (keeps the R.styleable.ColorStateListItem_android_lStar field that core's classes read;
        the value is then never set, so lStar is ignored), and android:lStar="..." is dropped
"""
import os, re, sys, shutil

res = sys.argv[1]
if not os.path.isdir(res):
    sys.exit(0)

# 5. drop -v30+ dirs
for d in os.listdir(res):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))

files = []
for root, _, names in os.walk(res):
    for n in names:
        if n.endswith('.xml'):
            files.append(os.path.join(root, n))

# 4. collect macros
macros = {}
macro_re = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
for f in files:
    if os.sep + 'values' in f:
        t = open(f, encoding='utf-8').read()
        for name, val in macro_re.findall(t):
            macros[name] = val.strip()

def expand(v, depth=0):
    if depth > 10:
        return v
    return re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: expand(macros.get(m.group(1), m.group(0)), depth + 1), v)

for f in files:
    t0 = t = open(f, encoding='utf-8').read()
    is_values = os.path.basename(os.path.dirname(f)).startswith('values')
    if macros:
        t = macro_re.sub('', t)
        t = expand(t)
    if is_values:
        t = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
        t = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
        t = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = re.sub(r'<attr\s+name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
        t = re.sub(r'<item\s+name="android:lStar"\s*>[^<]*</item>', '', t)
    else:
        t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
    if os.path.basename(os.path.dirname(f)).startswith('layout'):
        t = re.sub(r'"@id/', '"@+id/', t)
    if t != t0:
        open(f, 'w', encoding='utf-8').write(t)
