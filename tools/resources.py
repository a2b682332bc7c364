#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): unpacks the AARs, pins the first commit's
resource ids and compiles all resources with Debian's aapt.

1. Each AAR in <target>/aars is unpacked; its classes.jar and libs/*.jar go into <target>/classes,
   and its res/ (if not empty) is compiled with the app's.
2. The constant classes com.calvelix.chess.{id,string,drawable,raw,xml} hold the first commit's
   resource ids. Every name that both such a class and the resources hold is pinned to that value
   with a generated values/public.xml, so R and those classes agree.
3. aapt writes R for the manifest package (com.calvelix.chess.paid), for com.calvelix.chess and for
   each AAR's package into <target>/generated-sources/r, and the compiled resources into
   <target>/resources.ap_, which Robolectric reads through test_config.properties.
"""
import os, re, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PINNED = ('drawable', 'id', 'raw', 'string', 'xml')

base, target = sys.argv[1], sys.argv[2]
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
app_res = os.path.join(base, 'src/main/res')
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)


def unpack_aars():
    res_dirs, packages = [], []
    aars = os.path.join(target, 'aars')
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith('.aar'):
            continue
        out = os.path.join(target, 'aar', name[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')]
            libs = os.path.join(out, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if entry.endswith('.class'):
                                z.extract(entry, classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and any(os.listdir(res)):
            res_dirs.append(res)
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


def first_commit_ids():
    ids = {}
    for kind in PINNED:
        path = os.path.join(base, 'src/main/java/com/calvelix/chess', kind + '.java')
        with open(path, encoding='utf-8') as f:
            ids[kind] = dict(re.findall(r'int\s+(\w+)\s*=\s*(\d+)\s*;', f.read()))
    return ids


def defined_names(res_dirs):
    names = {kind: set() for kind in PINNED}
    for res in res_dirs:
        for sub in os.listdir(res):
            kind = sub.split('-')[0]
            folder = os.path.join(res, sub)
            for file in os.listdir(folder):
                path = os.path.join(folder, file)
                if kind == 'values':
                    with open(path, encoding='utf-8') as f:
                        text = f.read()
                    names['string'].update(re.findall(r'<string\s+name="(\w+)"', text))
                    names['drawable'].update(re.findall(r'<drawable\s+name="(\w+)"', text))
                    for kind2, name in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                        if kind2 in names:
                            names[kind2].add(name)
                    for name, kind2 in re.findall(r'<item\s+name="(\w+)"\s+type="(\w+)"', text):
                        if kind2 in names:
                            names[kind2].add(name)
                else:
                    if kind in names:
                        names[kind].add(file.split('.')[0])
                    if file.endswith('.xml'):
                        with open(path, encoding='utf-8') as f:
                            names['id'].update(re.findall(r'@\+id/(\w+)', f.read()))
    return names


def write_public(res_dirs):
    ids, names = first_commit_ids(), defined_names(res_dirs)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for kind in PINNED:
        for name in sorted(names[kind] & ids[kind].keys()):
            if kind == 'id':
                lines.append('  <item type="id" name="%s"/>' % name)
            lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, int(ids[kind][name])))
    lines.append('</resources>')
    folder = os.path.join(target, 'generated-res/values')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    return os.path.dirname(folder)


def main():
    aar_res, packages = unpack_aars()
    generated = write_public([app_res] + aar_res)
    r_dir = os.path.join(target, 'generated-sources/r')
    os.makedirs(r_dir, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', app_res, '-S', generated]
    for res in aar_res:
        command += ['-S', res]
    assets = os.path.join(base, 'src/main/assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    command += ['-I', FRAMEWORK, '-J', r_dir, '-F', os.path.join(target, 'resources.ap_'),
                '--extra-packages', ':'.join(['com.calvelix.chess'] + packages)]
    subprocess.run(command, check=True)
    config = os.path.join(target, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(target, 'resources.ap_')))
        f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
        f.write('android_custom_package=com.calvelix.chess.paid\n')


main()
