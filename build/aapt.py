"""Build step run by Maven before compiling (pom.xml, exec-maven-plugin).

Maven copies the Android libraries to target/libs. This script puts their classes into
target/classes, compiles src/main/res with the libraries' res/ by Debian's aapt into
target/app.apk, writes and compiles each library's R class with the final ids, and tells
Robolectric where the manifest and the apk are. The app's own R is src/main/java/.../R.java;
res/values/public.xml keeps its ids.
"""
import glob
import io
import os
import re
import subprocess
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.dormenix.playlistmx.onlinewatcher"
TARGET = os.path.abspath("target")
CLASSES = os.path.join(TARGET, "classes")


def extract_classes(jar):
    with zipfile.ZipFile(jar) as z:
        z.extractall(CLASSES, [n for n in z.namelist() if not n.endswith("module-info.class")])


# aapt1 knows only the attributes of the API 29 framework; it refuses the others.
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
known = set(re.findall(r" android:attr/(\w+):", dump))

libraries = {}  # name -> (package, R.txt, {res path: text})
for path in sorted(glob.glob(os.path.join(TARGET, "libs", "*"))):
    if path.endswith(".jar"):
        extract_classes(path)
        continue
    with zipfile.ZipFile(path) as aar:
        files = {}
        for name in aar.namelist():
            if name == "classes.jar" or re.fullmatch(r"libs/.*\.jar", name):
                extract_classes(io.BytesIO(aar.read(name)))
            elif name.startswith("res/") and not name.endswith("/"):
                version = re.search(r"-v(\d+)/", name)
                if not (version and int(version.group(1)) >= 30):  # material's dynamic colours
                    files[name] = aar.read(name)
        package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
        r_txt = aar.read("R.txt").decode() if "R.txt" in aar.namelist() else ""
        libraries[os.path.basename(path)[:-4]] = (package, r_txt, files)

# <macro> is aapt2's: its uses get the value, recursively.
macros = {}
for _, _, files in libraries.values():
    for name, data in files.items():
        if name.endswith(".xml") and b"<macro" in data:
            text = data.decode()
            macros.update(re.findall(r'<macro name="(\w+)">(.*?)</macro>', text, re.S))
            files[name] = re.sub(r'\s*<macro name="\w+">.*?</macro>', "", text, flags=re.S).encode()


def unknown(match):
    return match.group(1) not in known


def rewrite(name, text):
    while "@macro/" in text:
        text = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], text)
    if name.startswith("res/values"):
        text = re.sub(r'<id (name="[^"]+")\s*(/>|>[^<]*</id>)', r'<item type="id" \1/>', text)
        text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" format="fraction" \1>\2</item>', text)
        text = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: "" if unknown(m) else m.group(0), text)
        text = re.sub(r'\s*<attr (?:format="[^"]*" )?name="android:(\w+)"[^>]*/>', lambda m: "" if unknown(m) else m.group(0), text)
        text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:\w+")(?: format="[^"]*")?', r"<attr \1", text)

        def styleable(block):
            seen = set()

            def once(attr):
                if attr.group(1) in seen:
                    return ""
                seen.add(attr.group(1))
                return attr.group(0)
            return re.sub(r'\s*<attr (?:format="[^"]*" )?name="([\w:]+)"[^>]*/>', once, block.group(0))
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    else:
        text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if unknown(m) else m.group(0), text)
        text = text.replace('"@id/', '"@+id/')
    return text


res_dirs = []
for library, (_, _, files) in libraries.items():
    folder = os.path.join(TARGET, "res", library)
    res_dirs += ["-S", os.path.join(folder, "res")] if files else []
    for name, data in files.items():
        os.makedirs(os.path.dirname(os.path.join(folder, name)), exist_ok=True)
        if name.endswith(".xml"):
            data = rewrite(name, data.decode()).encode()
        with open(os.path.join(folder, name), "wb") as f:
            f.write(data)

gen = os.path.join(TARGET, "aapt")
os.makedirs(gen, exist_ok=True)
subprocess.run(["aapt", "package", "-f", "--no-crunch", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                "-I", FRAMEWORK, "-S", "src/main/res", *res_dirs, "-F", os.path.join(TARGET, "app.apk"),
                "-J", gen, "--output-text-symbols", gen], check=True)

final = {}
for kind, name, value in re.findall(r"^int (\w+) (\w+) (0x\w+)$", open(os.path.join(gen, "R.txt")).read(), re.M):
    final[kind, name] = int(value, 16)

# Each library's R: its own symbols with the final ids. A styleable keeps the real framework id of an
# android: attr that aapt could not see, and is sorted by id as obtainStyledAttributes needs.
classes = {}
for package, r_txt, _ in libraries.values():
    symbols = classes.setdefault(package, {})
    for line in filter(None, r_txt.splitlines()):
        kind, type_, name, value = line.split(" ", 3)
        if kind == "int[]":
            ids = [int(v, 16) for v in re.findall(r"0x\w+", value)]
            children, array = [], name
            symbols.setdefault("styleable", {})[name] = children
        elif type_ == "styleable":
            attr = name[len(array) + 1:]
            index = int(value)
            attr_id = ids[index] if attr.startswith("android_") else final.get(("attr", attr), 0)
            children.append((attr_id, name))
        else:
            symbols.setdefault(type_, {})[name] = final.get((type_, name), 0)

sources = []
for package, symbols in classes.items():
    body = []
    for type_, entries in sorted(symbols.items()):
        lines = []
        for name, value in sorted(entries.items()):
            if type_ == "styleable":
                value.sort()
                lines.append("public static final int[] %s = { %s };" % (name, ", ".join(hex(i) for i, _ in value)))
                lines += ["public static final int %s = %d;" % (child, n) for n, (_, child) in enumerate(value)]
            else:
                lines.append("public static final int %s = %s;" % (name, hex(value)))
        body.append("public static final class %s {\n%s\n}" % (type_, "\n".join(lines)))
    source = os.path.join(gen, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(source), exist_ok=True)
    with open(source, "w") as f:
        f.write("package %s;\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))
    sources.append(source)
subprocess.run(["javac", "-nowarn", "-d", CLASSES, *sources], check=True)

config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
            % (os.path.abspath("src/main/AndroidManifest.xml"), os.path.join(TARGET, "app.apk"), PACKAGE))
