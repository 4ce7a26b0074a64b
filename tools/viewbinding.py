#!/usr/bin/env python3
"""View binding classes, as Android's build generates them, for a Maven + aapt build.

Usage: python3 tools/viewbinding.py <res-dir> <sources-dir> <out-dir>

For each layout res/layout*/NAME.xml the binding class is stripNonJava(NAME) capitalized +
"Binding" (activity_main -> ActivityMainBinding).  A class is generated only when the sources
use it (an import, a fully qualified name, or a simple name inside a *.databinding package) and
no source file named <Class>.java/.kt declares it in that package.  Layouts included with an id
get their binding too (checked-in class if one exists, found by its R.layout.<name>).

Output: <out-dir>/<package path>/<Class>.java, then one line "viewbinding: N classes".
"""

import os
import re
import sys
import xml.etree.ElementTree as ET

ANDROID_NS = "http://schemas.android.com/apk/res/android"
TOOLS_NS = "http://schemas.android.com/tools"
A_ID = "{%s}id" % ANDROID_NS
T_IGNORE = "{%s}viewBindingIgnore" % TOOLS_NS
T_TYPE = "{%s}viewBindingType" % TOOLS_NS

VIEW = "android.view.View"
# tags without a dot that are not in android.widget
SPECIAL_TAGS = {
    "View": "android.view.View",
    "ViewGroup": "android.view.ViewGroup",
    "ViewStub": "android.view.ViewStub",
    "SurfaceView": "android.view.SurfaceView",
    "TextureView": "android.view.TextureView",
    "WebView": "android.webkit.WebView",
}
SKIPPED_TAGS = {"fragment", "requestFocus", "tag"}

JAVA_KEYWORDS = set("""abstract assert boolean break byte case catch char class const continue
default do double else enum extends final finally float for goto if implements import instanceof
int interface long native new package private protected public return short static strictfp super
switch synchronized this throw throws transient try void volatile while true false null
var yield record""".split())


def die(msg):
    print("viewbinding: error: " + msg, file=sys.stderr)
    sys.exit(1)


def warn(msg):
    print("viewbinding: warning: " + msg, file=sys.stderr)


# ---------------------------------------------------------------- names (Android's rules)

def _cap(s):
    return s[:1].upper() + s[1:] if s[:1].islower() else s


def strip_non_java(name):
    """Android's String.stripNonJava(): split on [^a-zA-Z0-9], keep the first part, capitalize
    the first letter of the others ("tv_title" -> "tvTitle", "ivBack" stays)."""
    parts = [p.strip() for p in re.split(r"[^a-zA-Z0-9]", name)]
    return parts[0] + "".join(_cap(p) for p in parts[1:])


def binding_name(layout):
    return _cap(strip_non_java(layout)) + "Binding"


def r_field(name):
    # aapt writes '.' in resource names as '_' in R
    return name.replace(".", "_")


# ---------------------------------------------------------------- layouts

class Item:
    """One bound view: kind 'view' (type = class name) or 'include' (layout = included name)."""

    def __init__(self, id_ref, kind, type_, layout=None):
        self.id_ref = id_ref  # ("app" | "android", name)
        self.kind = kind
        self.type = type_
        self.layout = layout


def parse_id(value):
    if not value:
        return None
    m = re.match(r"@\+?(android:)?id/(.+)$", value.strip())
    if not m:
        return None
    return ("android" if m.group(1) else "app", m.group(2))


def view_class(tag):
    """Fully qualified class of a view tag (or of a tools:viewBindingType value)."""
    tag = tag.replace("$", ".")
    if "." in tag:
        return tag
    return SPECIAL_TAGS.get(tag, "android.widget." + tag)


def element_class(el):
    override = el.get(T_TYPE)
    if override:
        return view_class(override)
    if el.tag == "view":
        cls = el.get("class")
        return view_class(cls) if cls else VIEW
    return view_class(el.tag)


def layout_ref(value):
    if not value:
        return None
    m = re.match(r"@(?:[\w.]+:)?layout/(.+)$", value.strip())
    return m.group(1) if m else None


class Variant:
    def __init__(self, path, root):
        self.path = path
        self.ignore = root.get(T_IGNORE, "").strip().lower() == "true"
        self.is_merge = root.tag == "merge"
        if self.is_merge or root.tag == "include" or root.tag in SKIPPED_TAGS:
            self.root_type = VIEW
        else:
            self.root_type = element_class(root)
        self.root_id = None
        self.items = {}  # id_ref -> Item, document order
        if root.tag not in ("merge", "include") and root.tag not in SKIPPED_TAGS:
            self.root_id = parse_id(root.get(A_ID))
            if self.root_id:
                self.items[self.root_id] = Item(self.root_id, "view", self.root_type)
            self._walk(root)
        elif self.is_merge:
            self._walk(root)

    def _walk(self, parent):
        for el in parent:
            if not isinstance(el.tag, str):
                continue
            if el.tag in SKIPPED_TAGS:
                continue
            ref = parse_id(el.get(A_ID))
            if el.tag == "include":
                lay = layout_ref(el.get("layout"))
                if ref and lay and ref not in self.items:
                    self.items[ref] = Item(ref, "include", None, lay)
                continue
            if ref and ref not in self.items:
                self.items[ref] = Item(ref, "view", element_class(el))
            self._walk(el)


class Layout:
    def __init__(self, name, variants):
        self.name = name
        self.variants = variants  # primary (res/layout) first
        primary = variants[0]
        self.ignore = primary.ignore
        self.is_merge = primary.is_merge
        types = {v.root_type for v in variants}
        self.root_type = primary.root_type if len(types) == 1 else VIEW
        self.root_id = primary.root_id
        # union of the ids of all variants; a type that differs between variants becomes View
        self.items = {}
        for v in variants:
            for ref, it in v.items.items():
                cur = self.items.get(ref)
                if cur is None:
                    self.items[ref] = Item(ref, it.kind, it.type, it.layout)
                elif (cur.kind, cur.type, cur.layout) != (it.kind, it.type, it.layout):
                    self.items[ref] = Item(ref, "view", VIEW)
        if self.root_id in self.items:
            self.items[self.root_id] = Item(self.root_id, "view", self.root_type)


def load_layouts(res_dir):
    if not os.path.isdir(res_dir):
        die("resource directory %s does not exist" % res_dir)
    files = {}  # name -> [(is_primary, dir, path)]
    for d in sorted(os.listdir(res_dir)):
        if d != "layout" and not d.startswith("layout-"):
            continue
        full = os.path.join(res_dir, d)
        if not os.path.isdir(full):
            continue
        for f in sorted(os.listdir(full)):
            if not f.endswith(".xml"):
                continue
            files.setdefault(f[:-4], []).append((d != "layout", d, os.path.join(full, f)))
    layouts = {}
    for name, entries in sorted(files.items()):
        variants = []
        for _, _, path in sorted(entries):
            try:
                root = ET.parse(path).getroot()
            except (ET.ParseError, OSError, UnicodeDecodeError) as e:
                die("cannot parse layout %s: %s" % (path, e))
            if root.tag == "layout":
                die("%s is a data binding layout (<layout>), which this tool does not handle" % path)
            variants.append(Variant(path, root))
        layouts[name] = Layout(name, variants)
    return layouts


# ---------------------------------------------------------------- sources

PKG_RE = re.compile(r"^\s*package\s+([\w.`]+)", re.M)
IMPORT_RE = re.compile(r"^[ \t]*import\s+(?:static\s+)?([\w.`]+?)(\.\*)?[ \t]*(?:;|\bas\b|//|/\*|$)",
                       re.M)
BINDING_WORD_RE = re.compile(r"\b[A-Za-z_]\w*Binding\b")
QUALIFIED_RE = re.compile(r"\b((?:[A-Za-z_]\w*\.)+databinding)\.([A-Za-z_]\w*Binding)\b")
LAYOUT_REF_RE = re.compile(r"\bR\s*\.\s*layout\s*\.\s*(\w+)")


class Sources:
    def __init__(self, src_dir):
        if not os.path.isdir(src_dir):
            die("sources directory %s does not exist" % src_dir)
        self.declared = {}        # (pkg, Class) -> path
        self.declared_names = {}  # Class -> set(pkg)
        self.used = {}            # Class -> set(pkg) it is used from
        self.layout_classes = {}  # layout name -> [(pkg, Class)] of checked-in ViewBinding classes
        self.unresolved = {}      # Class -> a file using it by simple name with no package for it
        for dirpath, dirnames, filenames in os.walk(src_dir, followlinks=True):
            dirnames.sort()
            for f in sorted(filenames):
                if f.endswith(".java") or f.endswith(".kt"):
                    self._scan(os.path.join(dirpath, f), f.rsplit(".", 1)[0])

    def _scan(self, path, stem):
        try:
            with open(path, encoding="utf-8", errors="replace") as fh:
                text = fh.read()
        except OSError as e:
            warn("cannot read %s: %s" % (path, e))
            return
        m = PKG_RE.search(text)
        pkg = m.group(1).replace("`", "") if m else ""
        if re.search(r"\b(?:class|interface)\s+%s\b" % re.escape(stem), text):
            self.declared[(pkg, stem)] = path
            self.declared_names.setdefault(stem, set()).add(pkg)
            if stem.endswith("Binding") and re.search(r"\bViewBinding\b", text):
                for lay in set(LAYOUT_REF_RE.findall(text)):
                    self.layout_classes.setdefault(lay, []).append((pkg, stem))
        imported = set()
        wildcard = []
        for im in IMPORT_RE.finditer(text):
            q = im.group(1).replace("`", "")
            if im.group(2):
                if q.endswith(".databinding"):
                    wildcard.append(q)
                continue
            if "." not in q:
                continue
            p, c = q.rsplit(".", 1)
            imported.add(c)
            if c.endswith("Binding") and p.endswith(".databinding"):
                self.used.setdefault(c, set()).add(p)
        for qm in QUALIFIED_RE.finditer(text):
            self.used.setdefault(qm.group(2), set()).add(qm.group(1))
        for word in set(BINDING_WORD_RE.findall(text)) - imported:
            if pkg.endswith(".databinding"):
                self.used.setdefault(word, set()).add(pkg)
            for w in wildcard:
                self.used.setdefault(word, set()).add(w)
            if not pkg.endswith(".databinding") and not wildcard:
                self.unresolved.setdefault(word, path)


# ---------------------------------------------------------------- Java writer

class Imports:
    RESERVED = {"Object", "String", "Override", "NullPointerException", "Integer"}

    def __init__(self, pkg, own):
        self.pkg = pkg
        self.by_simple = {own: pkg + "." + own}
        for r in self.RESERVED:
            self.by_simple[r] = "java.lang." + r

    def ref(self, fqn):
        simple = fqn.rsplit(".", 1)[-1]
        cur = self.by_simple.get(simple)
        if cur is None:
            self.by_simple[simple] = fqn
            return simple
        return simple if cur == fqn else fqn

    def lines(self):
        names = sorted(f for f in self.by_simple.values()
                       if not f.startswith("java.lang.") and f.rsplit(".", 1)[0] != self.pkg)
        groups = [[f for f in names if f.startswith("android.")],
                  [f for f in names if f.startswith("androidx.")],
                  [f for f in names if not f.startswith(("android.", "androidx."))]]
        out = []
        for g in groups:
            if g:
                out.extend("import %s;" % f for f in g)
                out.append("")
        return out


def wrap(head, args, tail, indent, cont):
    """head + ", ".join(args) + tail, wrapped at 100 columns with a continuation indent."""
    line = indent + head
    out = []
    for i, a in enumerate(args):
        piece = a + (", " if i < len(args) - 1 else tail)
        if len(line) + len(piece.rstrip()) > 100 and line.strip():
            out.append(line.rstrip())
            line = indent + cont
        line += piece
    if not args:
        line += tail
    out.append(line.rstrip())
    return out


class Field:
    def __init__(self, name, type_ref, item, id_expr, include_ref=None):
        self.name = name
        self.type_ref = type_ref
        self.item = item
        self.id_expr = id_expr
        self.include_ref = include_ref


def generate(layout, pkg, cls, resolve_include):
    imp = Imports(pkg, cls)
    t_inflater = imp.ref("android.view.LayoutInflater")
    t_view = imp.ref(VIEW)
    t_group = imp.ref("android.view.ViewGroup")
    t_nonnull = imp.ref("androidx.annotation.NonNull")
    t_nullable = imp.ref("androidx.annotation.Nullable")
    t_vb = imp.ref("androidx.viewbinding.ViewBinding")
    module = pkg[:-len(".databinding")] if pkg.endswith(".databinding") else pkg
    r_fqn = (module + ".R") if module else "R"
    root_ref = imp.ref(layout.root_type)

    fields = []
    seen = set()
    for ref, it in layout.items.items():
        name = strip_non_java(ref[1])
        if not name or name in seen or not re.match(r"[A-Za-z_$]", name):
            warn("%s: id %s gives no usable field name (%r), skipped" % (layout.name, ref[1], name))
            continue
        if name in JAVA_KEYWORDS:
            warn("%s: id %s is a Java keyword, skipped" % (layout.name, ref[1]))
            continue
        seen.add(name)
        if it.kind == "include":
            target = resolve_include(it.layout, pkg)
            if target is None:
                it = Item(ref, "view", VIEW)
            else:
                fields.append(Field(name, None, it, None, target))
                continue
        fields.append(Field(name, None, it, None))
    fields.sort(key=lambda f: f.name)

    # types after sorting, so that imports go in a stable order
    for f in fields:
        if f.include_ref:
            f.type_ref = imp.ref(f.include_ref[0] + "." + f.include_ref[1])
        else:
            f.type_ref = imp.ref(f.item.type)
    if any(f.name == "R" for f in fields):
        r_ref = r_fqn
    else:
        r_ref = imp.ref(r_fqn) if module else "R"
    for f in fields:
        ns, idname = f.item.id_ref
        f.id_expr = ("android.R.id." if ns == "android" else r_ref + ".id.") + r_field(idname)
    layout_expr = r_ref + ".layout." + r_field(layout.name)

    root_is_view = layout.root_type == VIEW
    root_cast = "rootView" if root_is_view else "(%s) rootView" % root_ref
    locals_taken = {"rootView", "id", "missingId"}

    def local(name):
        return name + "_" if name in locals_taken else name

    o = ["package %s;" % pkg, ""] if pkg else []
    body = []
    b = body.append
    first = layout.variants[0].path
    b("/**")
    b(" * View binding of res/%s, generated by tools/viewbinding.py." % os.path.relpath(
        first, os.path.dirname(os.path.dirname(first))).replace(os.sep, "/"))
    b(" */")
    b("public final class %s implements %s {" % (cls, t_vb))
    # the private root field yields its name to a view whose id gives "rootView"
    root_field = "rootView_" if any(f.name == "rootView" for f in fields) else "rootView"
    b("  @%s" % t_nonnull)
    b("  private final %s %s;" % (root_ref, root_field))
    b("")
    for f in fields:
        b("  @%s" % t_nonnull)
        b("  public final %s %s;" % (f.type_ref, f.name))
        b("")
    params = ["@%s %s %s" % (t_nonnull, root_ref, root_field)] + [
        "@%s %s %s" % (t_nonnull, f.type_ref, f.name) for f in fields]
    body.extend(wrap("private %s(" % cls, params, ") {", "  ", "    "))
    b("    this.%s = %s;" % (root_field, root_field))
    for f in fields:
        b("    this.%s = %s;" % (f.name, f.name))
    b("  }")
    b("")
    b("  @Override")
    b("  @%s" % t_nonnull)
    b("  public %s getRoot() {" % root_ref)
    b("    return %s;" % root_field)
    b("  }")
    b("")
    if layout.is_merge:
        b("  @%s" % t_nonnull)
        body.extend(wrap("public static %s inflate(" % cls,
                         ["@%s %s inflater" % (t_nonnull, t_inflater),
                          "@%s %s parent" % (t_nonnull, t_group)], ") {", "  ", "    "))
        b("    if (parent == null) {")
        b('      throw new NullPointerException("parent");')
        b("    }")
        b("    inflater.inflate(%s, parent);" % layout_expr)
        b("    return bind(parent);")
        b("  }")
    else:
        b("  @%s" % t_nonnull)
        b("  public static %s inflate(@%s %s inflater) {" % (cls, t_nonnull, t_inflater))
        b("    return inflate(inflater, null, false);")
        b("  }")
        b("")
        b("  @%s" % t_nonnull)
        body.extend(wrap("public static %s inflate(" % cls,
                         ["@%s %s inflater" % (t_nonnull, t_inflater),
                          "@%s %s parent" % (t_nullable, t_group), "boolean attachToParent"],
                         ") {", "  ", "    "))
        b("    %s root = inflater.inflate(%s, parent, false);" % (t_view, layout_expr))
        b("    if (attachToParent) {")
        b("      parent.addView(root);")
        b("    }")
        b("    return bind(root);")
        b("  }")
    b("")
    b("  @%s" % t_nonnull)
    b("  public static %s bind(@%s %s rootView) {" % (cls, t_nonnull, t_view))
    lookups = [f for f in fields if f.item.id_ref != layout.root_id]
    ctor_args = [root_cast]
    for f in fields:
        if f.include_ref:
            ctor_args.append("binding_" + f.name)
        else:
            ctor_args.append(local(f.name))
    if not lookups:
        b("    if (rootView == null) {")
        b('      throw new NullPointerException("rootView");')
        b("    }")
        b("")
        for f in fields:  # only the root can be left here
            b("    %s %s = %s;" % (f.type_ref, local(f.name), root_cast))
            b("")
        body.extend(wrap("return new %s(" % cls, ctor_args, ");", "    ", "    "))
    else:
        b("    // Each lookup that fails leaves the block with id holding the missing id.")
        b("    int id;")
        b("    missingId: {")
        for f in fields:
            n = local(f.name)
            if f.item.id_ref == layout.root_id:
                b("      %s %s = %s;" % (f.type_ref, n, root_cast))
                b("")
                continue
            b("      id = %s;" % f.id_expr)
            if f.include_ref:
                b("      %s %s = rootView.findViewById(id);" % (t_view, n))
            else:
                b("      %s %s = rootView.findViewById(id);" % (f.type_ref, n))
            b("      if (%s == null) {" % n)
            b("        break missingId;")
            b("      }")
            if f.include_ref:
                b("      %s binding_%s = %s.bind(%s);" % (f.type_ref, f.name, f.type_ref, n))
            b("")
        body.extend(wrap("return new %s(" % cls, ctor_args, ");", "      ", "    "))
        b("    }")
        b("    String missingId = rootView.getResources().getResourceName(id);")
        b('    throw new NullPointerException("Missing required view with ID: ".concat(missingId));')
    b("  }")
    b("}")
    o.extend(imp.lines())
    o.extend(body)
    return "\n".join(o) + "\n"


# ---------------------------------------------------------------- main

def main(argv):
    if len(argv) != 4:
        print("usage: viewbinding.py <res-dir> <sources-dir> <out-dir>", file=sys.stderr)
        return 2
    res_dir, src_dir, out_dir = argv[1:]
    layouts = load_layouts(res_dir)
    src = Sources(src_dir)

    by_class = {}  # binding class name -> layout
    for name in sorted(layouts):
        c = binding_name(name)
        if c in by_class:
            warn("layouts %s and %s both give %s; using %s" % (by_class[c].name, name, c,
                                                                by_class[c].name))
            continue
        by_class[c] = layouts[name]

    todo = []      # (pkg, class) to generate, in order
    planned = set()

    def plan(pkg, cls):
        if (pkg, cls) not in planned and (pkg, cls) not in src.declared:
            planned.add((pkg, cls))
            todo.append((pkg, cls))

    for cls in sorted(by_class):
        if by_class[cls].ignore:
            continue
        for pkg in sorted(src.used.get(cls, ())):
            plan(pkg, cls)
        if (cls in src.unresolved and not src.used.get(cls)
                and not src.declared_names.get(cls)):
            warn("%s (layout %s) is used in %s, but no import gives its package; not generated"
                 % (cls, by_class[cls].name, src.unresolved[cls]))

    def resolve_include(lay_name, including_pkg):
        """(pkg, class) of the binding of an included layout; plans it if it must be generated."""
        checked_in = src.layout_classes.get(lay_name, [])
        for pkg, cls in checked_in:
            if pkg == including_pkg:
                return pkg, cls
        if checked_in:
            return checked_in[0]
        lay = layouts.get(lay_name)
        if lay is None:
            warn("included layout %s does not exist; its field becomes a View" % lay_name)
            return None
        if lay.ignore:
            return None
        cls = binding_name(lay_name)
        pkgs = sorted(src.declared_names.get(cls, set()) | {p for p, c in planned if c == cls}
                      | src.used.get(cls, set()))
        if including_pkg in pkgs or not pkgs:
            pkg = including_pkg
        else:
            pkg = pkgs[0]
        plan(pkg, cls)
        return pkg, cls

    written = 0
    i = 0
    while i < len(todo):
        pkg, cls = todo[i]
        i += 1
        layout = by_class[cls]
        text = generate(layout, pkg, cls, resolve_include)
        d = os.path.join(out_dir, *pkg.split(".")) if pkg else out_dir
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, cls + ".java"), "w", encoding="utf-8") as fh:
            fh.write(text)
        written += 1
    print("viewbinding: %d classes" % written)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
