#!/usr/bin/env python3
"""Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
AAR of the build (main and test scope) into target/aar/.
 1. each AAR's classes.jar and libs/*.jar are unzipped into target/classes (so Kotlin, javac and
    surefire see them: Maven itself puts no AAR on a class path);
 2. each AAR's res/ is copied to target/aar-res/<name>/ and rewritten for Debian's aapt (v1, API 29
    framework): AAPT2-only <id>/<macro> tags, android: attrs re-declared with a format, API 30+ attrs;
 3. aapt links app res + all library res into R.java (app package and every library package, via
    --extra-packages) and target/resources.ap_;
 4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
usage: build-res.py <basedir> <builddir> <app package>"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile
base, t, pkg = sys.argv[1:4]

def relocate_class(data, exact={}, old=b'org/jetbrains/kotlin/com/intellij/', new=b'com/intellij/'):
    """Rewrite CONSTANT_Utf8 entries of a class file (old -> new, slashed and dotted forms;
    entries equal to a key of exact are replaced whole)."""
    out = bytearray(data[:10]); n = struct.unpack('>H', data[8:10])[0]; i = 10; k = 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i + 1:i + 3])[0]; s = data[i + 3:i + 3 + ln]
            s = exact.get(s) or s.replace(old, new).replace(old.replace(b'/', b'.'), new.replace(b'/', b'.'))
            out += bytes([1]) + struct.pack('>H', len(s)) + s; i += 3 + ln
        else:
            out += data[i:i + 1 + sizes[tag]]; i += 1 + sizes[tag]
        k += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])

# kotlin-android-extensions (synthetic views + parcelize) is built for kotlin-compiler-embeddable
# (com.intellij relocated to org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the
# unrelocated kotlin-compiler: undo the relocation so -Xplugin can load it. From 1.8 on, the plugin
# reports "no longer supported" as a compiler ERROR (then registers its extensions all the same):
# in AndroidComponentRegistrar$Companion.reportRemovedError that severity is turned into WARNING.
PATCH = {'org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class': {b'ERROR': b'WARNING'}}
for src in glob.glob(os.path.join(t, 'kae', 'kotlin-android-extensions-[0-9]*.jar')):
    with zipfile.ZipFile(src) as zi, zipfile.ZipFile(os.path.join(t, 'kae', 'android-extensions-maven.jar'), 'w', zipfile.ZIP_DEFLATED) as zo:
        for e in zi.infolist():
            d = zi.read(e)
            zo.writestr(e, relocate_class(d, PATCH.get(e.filename, {})) if e.filename.endswith('.class') else d)
FW = '/usr/share/android-framework-res/framework-res.apk'
aar, gen, libres, classes = (os.path.join(t, d) for d in ('aar', 'generated-sources/r', 'aar-res', 'classes'))
for d in (gen, libres, classes, os.path.join(t, 'test-classes/com/android/tools')):
    os.makedirs(d, exist_ok=True)
UNKNOWN_ANDROID_ATTRS = ('lStar',)          # not in framework-res.apk (API 29); extend as aapt reports them
res_dirs, packages, macros, dropped = [], [], {}, set()
for f in sorted(glob.glob(os.path.join(aar, '*.aar'))):
    name = os.path.basename(f)[:-4]
    with zipfile.ZipFile(f) as z:
        for e in z.namelist():
            if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                with z.open(e) as jf, zipfile.ZipFile(jf) as jz:
                    for m in jz.namelist():
                        if m.endswith('/') or m in ('module-info.class', 'META-INF/MANIFEST.MF'):
                            continue
                        out = os.path.join(classes, m)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, 'wb') as o:
                            o.write(jz.read(m))
        if 'AndroidManifest.xml' in z.namelist():
            mm = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8', 'replace'))
            if mm:
                packages.append(mm.group(1))
        resfiles = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
        if resfiles:
            dest = os.path.join(libres, name)
            shutil.rmtree(dest, ignore_errors=True)
            for e in resfiles:
                out = os.path.join(dest, e[4:])
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, 'wb') as o:
                    o.write(z.read(e))
            res_dirs.append(dest)

# resource dirs for API 30+ (e.g. color-v31 naming @android:color/system_*) can't link against API 29
for d in res_dirs:
    for q in glob.glob(os.path.join(d, '*-v3[0-9]*')):
        shutil.rmtree(q)

def xml_files(d):
    return [p for p in glob.glob(os.path.join(d, '**', '*.xml'), recursive=True)]

# pass 1: rewrite tags, collect macros
for d in res_dirs:
    for p in xml_files(d):
        s = open(p, encoding='utf-8').read(); s0 = s
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', s, re.S):
            macros[m.group(1)] = m.group(2).strip()
        s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        # <attr format="x" name="android:foo"/> -> <attr name="android:foo"/>
        s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
        s = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', s)
        # <dimen>30%</dimen> is AAPT2-only; aapt v1 takes a fraction as <item type="dimen">
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)
        # AAPT2 accepts forward references @id/x; aapt v1 wants @+id/x
        s = re.sub(r'="@id/', '="@+id/', s)
        for a in UNKNOWN_ANDROID_ATTRS:
            for blk in re.finditer(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', s, re.S):
                if '<attr name="android:%s"' % a in blk.group(2):
                    dropped.add((blk.group(1), a))
            s = re.sub(r'\s*<attr name="android:%s"\s*/>' % a, '', s)
            s = re.sub(r'\s*<item name="android:%s">.*?</item>' % a, '', s, flags=re.S)
            s = re.sub(r'\s+android:%s="[^"]*"' % a, '', s)
        if s != s0:
            open(p, 'w', encoding='utf-8').write(s)
# pass 2: inline macros (AAPT2 does this at compile time)
def expand(v, depth=0):
    m = re.fullmatch(r'@macro/(\w+)', v)
    return expand(macros[m.group(1)], depth + 1) if m and depth < 10 else v
if macros:
    for d in res_dirs:
        for p in xml_files(d):
            s = open(p, encoding='utf-8').read()
            if '@macro/' in s:
                s = re.sub(r'@macro/(\w+)', lambda m: expand('@macro/' + m.group(1)), s)
                open(p, 'w', encoding='utf-8').write(s)

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['-I', FW, '-J', gen, '-F', os.path.join(t, 'resources.ap_')]
extra = sorted(set(packages) - {pkg})
if extra:
    cmd += ['--extra-packages', ':'.join(extra)]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit('aapt failed: ' + ' '.join(cmd[:12]) + ' ...')
# library code still reads R.styleable.<S>_android_<a> for the dropped attrs: give it the index of the
# styleable's own <a> (e.g. ColorStateListItem_android_lStar -> ColorStateListItem_lStar)
for rj in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
    s = open(rj, encoding='utf-8').read(); s0 = s
    for sty, a in dropped:
        m = re.search(r'public static (final )?int %s_%s\s*=\s*(\d+);' % (sty, a), s)
        if m and '%s_android_%s' % (sty, a) not in s:
            s = s[:m.end()] + '\n        public static %sint %s_android_%s = %s;' % (m.group(1) or '', sty, a, m.group(2)) + s[m.end():]
    if s != s0:
        open(rj, 'w', encoding='utf-8').write(s)
with open(os.path.join(t, 'test-classes/com/android/tools/test_config.properties'), 'w') as o:
    o.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
        os.path.join(base, 'src/main/AndroidManifest.xml'), os.path.join(t, 'resources.ap_'), pkg))
