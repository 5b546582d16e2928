#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for (run by Maven in generate-sources).

- puts every unpacked AAR's classes (classes.jar, libs/*.jar) into target/classes, so they are on the compile and test
  class paths;
- compiles each library's res/ and the app's src/main/res with Debian's aapt2 (folders for API 30 and up left out, material's <macro> elements expanded
  first, styleables that two libraries declare differently merged into one), links them with the app's manifest against
  Debian's framework-res.apk into target/android/resources.ap_, and compiles R for the app and for every library package
  (sources in target/generated-sources/r) into target/classes;
- writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and resources are.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aar')
OUT = os.path.join(TARGET, 'android')
LIBS = os.path.join(OUT, 'libs')
R_DIR = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.environ.get('APP_MANIFEST', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
APP_RES = os.environ.get('APP_RES', os.path.join(ROOT, 'src', 'main', 'res'))
# Libraries whose resources override others' come later (Android merges a library over its dependencies).
TEST_ONLY = ('monitor-', 'espresso-')
LAST = ['appcompat-resources', 'appcompat', 'constraintlayout', 'material', 'lottie']
STYLEABLE = re.compile(r'<declare-styleable\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>(.*?)</declare-styleable>)', re.S)
# Platform attributes newer than framework-res.apk that library styleables name: taken out before the link and put back
# into R afterwards with their real ids, so that the libraries read them on the SDK Robolectric runs.
NEWER_ATTRS = {'lStar': 0x01010647}
NEWER_USES = set()
ATTR = re.compile(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', re.S)


def run(*cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode:
        sys.exit('failed: %s\n%s%s' % (' '.join(cmd[:3]), result.stdout, result.stderr))


def library_dirs():
    for aar in sorted(f for f in os.listdir(AARS) if f.endswith('.aar')):
        if not os.path.isdir(os.path.join(AARS, aar[:-4])):
            with zipfile.ZipFile(os.path.join(AARS, aar)) as z:
                z.extractall(os.path.join(AARS, aar[:-4]))
    dirs = sorted(d for d in os.listdir(AARS) if os.path.isdir(os.path.join(AARS, d)))
    rank = lambda d: next((i + 1 for i, n in enumerate(LAST) if re.fullmatch(re.escape(n) + r'-[\d.]+.*', d)), 0)
    return sorted(dirs, key=rank)


def extract_classes(dirs):
    for d in dirs:
        # Robolectric's own AARs (androidx.test) belong on the test class path only.
        classes = os.path.join(TARGET, 'test-classes' if d.startswith(TEST_ONLY) else 'classes')
        stamp = os.path.join(LIBS, d + '.classes')
        if os.path.exists(stamp) and os.path.exists(classes):
            continue
        jars = [os.path.join(AARS, d, 'classes.jar')]
        lib = os.path.join(AARS, d, 'libs')
        jars += [os.path.join(lib, j) for j in sorted(os.listdir(lib))] if os.path.isdir(lib) else []
        for jar in filter(os.path.exists, jars):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n.endswith('.class')])
        open(stamp, 'w').close()


def copy_res(d):
    """Copies a library's res/ with its macros expanded; returns the copy's path."""
    src, dst = os.path.join(AARS, d, 'res'), os.path.join(LIBS, d, 'res')
    shutil.rmtree(dst, ignore_errors=True)
    # Debian's framework-res.apk is API 29: folders for API 30 and up name platform resources it does not have.
    newer = lambda folder, names: [n for n in names if re.search(r'-v([0-9]+)$', n) and int(n.rsplit('-v', 1)[1]) >= 30]
    shutil.copytree(src, dst, ignore=newer)
    macros = {}
    files = [os.path.join(p, f) for p, _, fs in os.walk(dst) for f in fs if f.endswith('.xml')]
    for f in files:
        text = open(f, encoding='utf-8').read()
        if '<macro' in text:
            for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
                macros[name] = value.strip()
            open(f, 'w', encoding='utf-8').write(re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S))
    for f in files:
        text = open(f, encoding='utf-8').read()
        for m in STYLEABLE.finditer(text):
            for attr in NEWER_ATTRS:
                if re.search(r'<attr\s+name="android:%s"\s*/>' % attr, m.group(2) or ''):
                    NEWER_USES.add((m.group(1), attr))
        new = re.sub(r'<attr\s+name="android:(%s)"\s*/>' % '|'.join(NEWER_ATTRS), '', text)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)
    if macros:
        for f in files:
            text = open(f, encoding='utf-8').read()
            new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if new != text:
                open(f, 'w', encoding='utf-8').write(new)
    return dst


def merge_styleables(res_dirs):
    """Removes each styleable that several libraries declare and writes their union to one values file."""
    found = {}
    for res in res_dirs:
        for p, _, fs in os.walk(res):
            for f in fs:
                if os.path.basename(p).startswith('values') and f.endswith('.xml'):
                    path = os.path.join(p, f)
                    for m in STYLEABLE.finditer(open(path, encoding='utf-8').read()):
                        found.setdefault(m.group(1), []).append((path, m.group(2) or ''))
    shared = {name: uses for name, uses in found.items() if len({u[0].split('/res/')[0] for u in uses}) > 1}
    merged = []
    for name, uses in sorted(shared.items()):
        attrs = {}
        for _, body in uses:
            for m in ATTR.finditer(body):
                if len(m.group(0)) > len(attrs.get(m.group(1), '')):
                    attrs[m.group(1)] = m.group(0)
        merged.append('  <declare-styleable name="%s">\n    %s\n  </declare-styleable>' % (name, '\n    '.join(attrs.values())))
        for path in {u[0] for u in uses}:
            text = open(path, encoding='utf-8').read()
            text = re.sub(r'<declare-styleable\s+name="%s"[^>]*?(?:/>|>.*?</declare-styleable>)' % re.escape(name), '', text, flags=re.S)
            open(path, 'w', encoding='utf-8').write(text)
    values = os.path.join(LIBS, 'merged', 'res', 'values')
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, 'styleables.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources xmlns:android="http://schemas.android.com/apk/res/android">\n%s\n</resources>\n' % '\n'.join(merged))
    return os.path.dirname(values)


def put_back_newer_attrs(uses):
    for p, _, fs in os.walk(R_DIR):
        for f in fs:
            path = os.path.join(p, f)
            text = open(path, encoding='utf-8').read()
            for styleable, attr in uses:
                m = re.search(r'(public static final int\[\] %s\s*=\s*\{)([^}]*)(\})' % styleable, text)
                if not m:
                    continue
                old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
                new = sorted(old + [NEWER_ATTRS[attr]])
                text = text[:m.start(2)] + ' ' + ', '.join('0x%08x' % i for i in new) + ' ' + text[m.end(2):]
                text = re.sub(r'(public static final int %s_(\w+)\s*=\s*)(\d+);' % styleable,
                              lambda f: '%s%d;' % (f.group(1), new.index(old[int(f.group(3))])), text)
                text = text.replace('public static final int[] %s=' % styleable, 'public static final int %s_android_%s=%d;\n    public static final int[] %s='
                                    % (styleable, attr, new.index(NEWER_ATTRS[attr]), styleable), 1)
            open(path, 'w', encoding='utf-8').write(re.sub(r'\s*/\*.*?\*/', '', text, flags=re.S))


def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)


def main():
    os.makedirs(LIBS, exist_ok=True)
    dirs = library_dirs()
    extract_classes(dirs)
    with_res = [d for d in dirs if os.path.isdir(os.path.join(AARS, d, 'res'))]
    flats = []
    stamp = os.path.join(LIBS, 'compiled.stamp')
    if not os.path.exists(stamp):
        res_dirs = [copy_res(d) for d in with_res]
        merged = merge_styleables(res_dirs)
        for res in res_dirs + [merged]:
            run('aapt2', 'compile', '--dir', res, '-o', res + '.zip')
        with open(os.path.join(LIBS, 'newer-attrs'), 'w') as f:
            f.write(''.join('%s %s\n' % u for u in sorted(NEWER_USES)))
        open(stamp, 'w').close()
    flats = [os.path.join(LIBS, d, 'res.zip') for d in with_res] + [os.path.join(LIBS, 'merged', 'res.zip')]
    app = os.path.join(OUT, 'app-res.zip')
    run('aapt2', 'compile', '--dir', APP_RES, '-o', app)
    packages = sorted({package_of(os.path.join(AARS, d, 'AndroidManifest.xml')) for d in with_res})
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    apk = os.path.join(OUT, 'resources.ap_')
    cmd = ['aapt2', 'link', '-o', apk, '-I', FRAMEWORK, '--manifest', MANIFEST, '--auto-add-overlay',
           '--java', R_DIR, '--extra-packages', ':'.join(packages)]
    for flat in flats + [app]:
        cmd += ['-R', flat]
    run(*cmd)
    put_back_newer_attrs(NEWER_USES or {tuple(u.split()) for u in open(os.path.join(LIBS, 'newer-attrs')).read().splitlines()})
    sources = [os.path.join(p, f) for p, _, fs in os.walk(R_DIR) for f in fs]
    run('javac', '--release', '17', '-nowarn', '-d', os.path.join(TARGET, 'classes'), *sources)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, apk, package_of(MANIFEST)))


if __name__ == '__main__':
    main()
