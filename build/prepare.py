#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml and README.md).

1. Unpacks every AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes) and copies its res/ for aapt, rewritten so that Debian's aapt v1 accepts it.
2. Stages the sources that are built: src/main/java and stubs/, less the pieces (A.N.java / A.N.kt)
   and the files listed in build/excluded.txt, into target/staged-src.
3. Packages the resources with aapt into target/resources.ap_ (what Robolectric reads). The ids of
   the first commit's three R.java files are pinned (a generated values/public.xml); the build fails
   when aapt gives a resource another id than those files hold.
4. Writes an R class for every library package, whose nested classes extend aapt's full R.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
STUBS = os.path.join(ROOT, 'stubs')
RES = os.path.join(ROOT, 'src', 'main', 'res')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_RS = ['bravivex/waktusolat/com/R.java', 'com/bravivex/lib/R.java', 'com/ixremex/lib/R.java']
FULL_R_PACKAGE = 'aapt.full'
PIECE = re.compile(r'\.\d+\.(java|kt)$')


def fail(msg):
    print('prepare.py: ' + msg, file=sys.stderr)
    sys.exit(1)


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith('.aar')]


# ---------------------------------------------------------------- 1. AARs
def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                tmp = os.path.join(T, 'aar-tmp.jar')
                with open(tmp, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as j:
                    for entry in j.namelist():
                        if entry.startswith('META-INF/') and (entry.endswith(('.SF', '.RSA', '.DSA'))
                                                              or entry == 'META-INF/MANIFEST.MF'):
                            continue
                        j.extract(entry, dest)
                os.remove(tmp)


def aar_package(z):
    manifest = z.read('AndroidManifest.xml').decode('utf-8', 'replace')
    return re.search(r'package="([^"]+)"', manifest).group(1)


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def rewrite_res(src, dest, macros):
    """Copies one AAR's res/ with the rewrites that aapt v1 needs (BUILD.md)."""
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        folder = rel.split(os.sep)[0]
        m = re.search(r'-v(\d+)($|-)', folder)
        if m and int(m.group(1)) > 29:
            continue
        for name in files:
            path = os.path.join(dirpath, name)
            out = os.path.join(dest, rel, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            text = MACRO.sub('', text)
            text = re.sub(r'@macro/([\w.]+)', lambda mm: macros.get(mm.group(1), mm.group(0)), text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            if folder.startswith('values'):
                text = re.sub(r'(<attr name="android:\w+") format="[^"]*"', r'\1', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', text)
                text = text.replace('<attr name="android:lStar"/>',
                                    '<attr name="android_lStar" format="float|reference"/>')
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, 'w', encoding='utf-8') as f:
                f.write(text)


def unpack_aars():
    runtime = read_list('aars.txt')
    test_only = [a for a in read_list('test-aars.txt') if a not in runtime]
    stamp = os.path.join(T, 'aars.stamp')
    key = '\n'.join(runtime + ['--'] + test_only)
    res_dirs, packages = [], []
    done = os.path.exists(stamp) and open(stamp).read() == key
    for aar in runtime:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            has_res = any(n.startswith('res/') and not n.endswith('/') for n in z.namelist())
            has_rtxt = 'R.txt' in z.namelist() and z.read('R.txt').strip()
            pkg = aar_package(z)
            res_out = os.path.join(T, 'aar-res', name)
            if not done:
                if has_res:
                    tmp = os.path.join(T, 'aar-res-raw', name)
                    shutil.rmtree(tmp, ignore_errors=True)
                    for n in z.namelist():
                        if n.startswith('res/') and not n.endswith('/'):
                            z.extract(n, tmp)
            if has_rtxt or has_res:
                packages.append(pkg)
        if not done:
            unpack_jars(aar, os.path.join(T, 'classes'))
        if has_res:
            res_dirs.append(res_out)
    if not done:
        macros = {}
        for raw in glob.glob(os.path.join(T, 'aar-res-raw', '*', 'res', 'values*', '*.xml')):
            for k, v in MACRO.findall(open(raw, encoding='utf-8').read()):
                macros[k] = v
        shutil.rmtree(os.path.join(T, 'aar-res'), ignore_errors=True)
        for raw in glob.glob(os.path.join(T, 'aar-res-raw', '*')):
            rewrite_res(os.path.join(raw, 'res'), os.path.join(T, 'aar-res', os.path.basename(raw)), macros)
        for aar in test_only:
            unpack_jars(aar, os.path.join(T, 'test-classes'))
        with open(stamp, 'w') as f:
            f.write(key)
    return res_dirs, sorted(set(packages))


# ---------------------------------------------------------------- 2. sources
def excluded():
    path = os.path.join(ROOT, 'build', 'excluded.txt')
    out = set()
    for line in open(path):
        line = line.split('#')[0].strip()
        if line:
            out.add(line)
    return out


def stage_sources():
    dest = os.path.join(T, 'staged-src')
    skip = excluded()
    wanted = {}
    for base in (SRC, STUBS):
        for dirpath, _, files in os.walk(base):
            for name in files:
                rel = os.path.relpath(os.path.join(dirpath, name), base)
                if PIECE.search(name) or rel in skip or not name.endswith(('.java', '.kt')):
                    continue
                wanted[rel] = os.path.join(dirpath, name)
    for dirpath, _, files in os.walk(dest):
        for name in files:
            rel = os.path.relpath(os.path.join(dirpath, name), dest)
            if rel not in wanted and not rel.startswith('generated' + os.sep):
                os.remove(os.path.join(dirpath, name))
    for rel, src in wanted.items():
        out = os.path.join(dest, rel)
        if os.path.exists(out) and os.path.getmtime(out) == os.path.getmtime(src) \
                and os.path.getsize(out) == os.path.getsize(src):
            continue
        os.makedirs(os.path.dirname(out), exist_ok=True)
        shutil.copy2(src, out)
    return dest


# ---------------------------------------------------------------- 3. resources
R_CLASS = re.compile(r'public static final class (\w+) \{(.*?)\n    \}', re.S)
R_FIELD = re.compile(r'public static int (\w+) = (0x[0-9a-fA-F]+|\d+);')


def app_ids():
    """type -> field name -> id, from the three hand-written R.java files."""
    ids = {}
    for rel in APP_RS:
        text = open(os.path.join(SRC, rel), encoding='utf-8').read()
        for typ, body in R_CLASS.findall(text):
            if typ == 'styleable':
                continue
            for name, value in R_FIELD.findall(body):
                v = int(value, 0)
                old = ids.setdefault(typ, {}).setdefault(name, v)
                if old != v:
                    fail(f'R.{typ}.{name} has two values in the R.java files')
    return ids


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'bool': 'bool',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'integer': 'integer'}


def defined_resources(res):
    """(type, resource name) of everything the app's res/ defines."""
    out = set()
    for folder in os.listdir(res) if os.path.isdir(res) else []:
        typ = folder.split('-')[0]
        path = os.path.join(res, folder)
        for name in os.listdir(path):
            if typ == 'values':
                text = open(os.path.join(path, name), encoding='utf-8').read()
                for tag, rname in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                    if tag in VALUE_TAGS:
                        out.add((VALUE_TAGS[tag], rname))
                for rtype, rname in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    out.add((rtype, rname))
                for rname, rtype in re.findall(r'<item\s+name="([^"]+)"\s+type="(\w+)"', text):
                    out.add((rtype, rname))
            else:
                out.add((typ, name.split('.')[0]))
    return out


def stage_resources(ids):
    dest = os.path.join(T, 'app-res')
    shutil.rmtree(dest, ignore_errors=True)
    if os.path.isdir(RES):
        shutil.copytree(RES, dest)
    os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
    defined = defined_resources(dest)
    pins = []
    for typ, name in sorted(defined):
        field = name.replace('.', '_')
        if typ in ids and field in ids[typ]:
            pins.append((typ, name, ids[typ][field]))
    for name, value in sorted(ids.get('id', {}).items()):
        if ('id', name) not in defined:
            pins.append(('id', name, value))
    with open(os.path.join(dest, 'values', 'zz_pinned_ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for name in sorted(ids.get('id', {})):
            if ('id', name) not in defined:
                f.write(f'    <item type="id" name="{name}"/>\n')
        f.write('</resources>\n')
    with open(os.path.join(dest, 'values', 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for typ, name, value in pins:
            f.write(f'    <public type="{typ}" name="{name}" id="0x{value:08x}"/>\n')
        f.write('</resources>\n')
    return dest


def run_aapt(app_res, aar_res):
    gen = os.path.join(T, 'aapt-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--max-res-version', '29', '--custom-package', FULL_R_PACKAGE, '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', app_res]
    for d in aar_res:
        cmd += ['-S', d]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    cmd += ['-J', gen, '--output-text-symbols', gen, '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        fail('aapt failed:\n' + r.stdout + r.stderr)
    return gen


def check_pins(ids, gen):
    got = {}
    for line in open(os.path.join(gen, 'R.txt')):
        parts = line.split()
        if len(parts) == 4 and parts[0] == 'int':
            got[(parts[1], parts[2])] = int(parts[3], 0)
    bad = []
    for typ, fields in ids.items():
        for name, value in fields.items():
            if (typ, name) in got and got[(typ, name)] != value:
                bad.append(f'R.{typ}.{name}: R.java 0x{value:08x}, aapt 0x{got[(typ, name)]:08x}')
    if bad:
        fail('pinned ids disagree with aapt:\n' + '\n'.join(bad[:50]))


def library_rs(gen, packages, src_dest):
    full = glob.glob(os.path.join(gen, *FULL_R_PACKAGE.split('.'), 'R.java'))[0]
    text = open(full, encoding='utf-8').read()
    text = text.replace('public static final class', 'public static class')
    out_dir = os.path.join(src_dest, 'generated')
    shutil.rmtree(out_dir, ignore_errors=True)
    full_out = os.path.join(out_dir, *FULL_R_PACKAGE.split('.'), 'R.java')
    os.makedirs(os.path.dirname(full_out))
    with open(full_out, 'w', encoding='utf-8') as f:
        f.write(text)
    nested = re.findall(r'public static class (\w+) \{', text)
    own = {'bravivex.waktusolat.com', 'com.bravivex.lib', 'com.ixremex.lib'}
    for pkg in packages:
        if pkg in own:
            continue
        path = os.path.join(out_dir, *pkg.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w') as f:
            f.write(f'package {pkg};\n\npublic final class R {{\n')
            for n in nested:
                f.write(f'    public static final class {n} extends {FULL_R_PACKAGE}.R.{n} {{}}\n')
            f.write('}\n')


def main():
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    aar_res, packages = unpack_aars()
    src_dest = stage_sources()
    ids = app_ids()
    gen = run_aapt(stage_resources(ids), aar_res)
    check_pins(ids, gen)
    library_rs(gen, packages, src_dest)


if __name__ == '__main__':
    main()
