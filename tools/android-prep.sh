#!/usr/bin/env bash
# Maven-driven Android "prepare" step (run by exec-maven-plugin in generate-sources).
#
#  0. link the first-commit sources that are in the build (all of src/main/java less the files
#     named in build/out-of-build.txt) into target/sources
#  1. unzip every AAR listed (in Maven resolution order) in target/aar-list.txt into target/aars/<name>/
#  2. put each AAR's classes.jar + libs/*.jar contents into target/classes (compile + test class path)
#  3. aapt v1: compile app res + all AAR res against framework-res (Debian's, API 29)
#       -> target/generated-sources/aapt/**/R.java  (app package; plus, from each AAR's R.txt, that AAR's package)
#       -> target/resources.ap_                       (binary resources for Robolectric)
#  3b. view binding classes for the layouts that code binds and the tree has no class for
#  4. write target/test-classes/com/android/tools/test_config.properties for Robolectric
#
# Usage: android-prep.sh <aar-list-file> <build-dir> <classes-dir> <test-classes-dir> <app-package> <extra-packages a:b:c>
# Env:   AAPT (default aapt), FRAMEWORK_RES (default Debian's API-29 framework-res.apk),
#        MIN_SDK (23), TARGET_SDK (34)
set -euo pipefail

aar_list=$1 build=$2 classes=$3 test_classes=$4 app_pkg=$5 extra_pkgs=$6
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-23}
TARGET_SDK=${TARGET_SDK:-34}
basedir=$(pwd)
manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
aars_dir=$build/aars
gen=$build/generated-sources/aapt
apk=$build/resources.ap_
sources=$build/sources

# 0. the sources in the build: every first-commit file less those listed as left out of it
rm -rf "$sources" && mkdir -p "$sources"
declare -A out_of_build=()
while read -r line; do
  line=${line%%#*}; line=${line%"${line##*[![:space:]]}"}
  if [ -n "$line" ]; then out_of_build[$line]=1; fi
done < "$basedir/build/out-of-build.txt"
(cd "$basedir/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | while read -r f; do
  if [ -n "${out_of_build[$f]:-}" ]; then continue; fi
  mkdir -p "$sources/$(dirname "$f")"
  ln -s "$basedir/src/main/java/$f" "$sources/$f"
done

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-prep: unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$aars_dir" "$gen"
# target/classes is refilled on every build: the AAR classes now, kotlinc/javac in 'compile'. No class
# of an earlier build survives (Hilt's processor would take a stale root component for a library's)
rm -rf "$classes"
mkdir -p "$classes"
IFS=: read -r -a aars < <(tr -d "\n" < "$aar_list"; echo)

res_args=() pkgs=() pkg_rtxt=() seen_pkgs=" $app_pkg "
declare -A owner=()   # kotlin_module file -> AAR that provided it (detect clobbering)
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  g=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")   # last groupId segment (androidx.test:core vs androidx.core:core)
  name=${g}_$(basename "$aar" .aar)
  d=$aars_dir/$name
  if [ ! -f "$d/.stamp" ] || [ "$aar" -nt "$d/.stamp" ] || [ "$0" -nt "$d/.stamp" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qq -o "$aar" -d "$d"
    # aapt v1 compatibility (aapt2 accepts these, aapt v1 does not; both rewrites keep the meaning):
    #  - <id name="x"/>                      -> <item type="id" name="x"/>
    #  - <attr format="f" name="android:y"/> -> <attr name="android:y"/>  (re-declared framework attr)
    #  - "@id/z" in layouts etc.              -> "@+id/z"  (aapt v1 rejects forward references to ids)
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      # android:lStar (API 31) is not in the API-29 framework: core declares it as a local attr
      # android_lStar instead, so R.styleable.ColorStateListItem_android_lStar keeps a valid index
      { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' -e 's#android:lStar=#app:android_lStar=#g'
    fi
    touch "$d/.stamp"
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    for km in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      if [ -n "${owner[$km]:-}" ] && [ "${owner[$km]}" != "$name" ]; then
        echo "android-prep: $km is in both ${owner[$km]} and $name (one would hide the other's top-level Kotlin functions)" >&2; exit 1
      fi
      owner[$km]=$name
    done
    unzip -qq -o "$jar" -d "$classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an AAR whose R.txt is non-empty has code that reads <its package>.R at run time
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    case "$seen_pkgs" in *" $pkg "*) ;; *) pkgs+=("$pkg"); pkg_rtxt+=("$d/R.txt"); seen_pkgs+="$pkg " ;; esac
  fi
done

assets=()
if [ -d "$app_assets" ]; then assets=(-A "$app_assets"); fi

rm -rf "$gen" "$build/aapt" && mkdir -p "$gen" "$build/aapt"
# The API-29 framework lacks foregroundServiceType="microphone" (API 30): aapt packages a copy
# without it; Robolectric reads the manifest itself.
sed 's/microphone|//' "$manifest" > "$build/aapt/AndroidManifest.xml"
# -S order: app first, then AARs in Maven resolution order; the first -S that defines a resource wins.
"$AAPT" package -f -m --auto-add-overlay \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  -M "$build/aapt/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S "$app_res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra_pkgs" \
  -J "$gen" --output-text-symbols "$build/aapt" -F "$apk"

for p in $app_pkg ${extra_pkgs//:/ }; do
  if [ -e "$sources/${p//.//}/R.java" ]; then
    echo "android-prep: src/main/java/${p//.//}/R.java clashes with the R that aapt generates for $p: list it in build/out-of-build.txt" >&2; exit 1
  fi
done

# Library R classes, like AGP does it: for each AAR package, exactly the symbols of its R.txt,
# with the ids of the final (app) resource table.  (aapt --extra-packages would write the full
# R for every package: ~2 MB of Java each.)
for i in "${!pkgs[@]}"; do
  pkg=${pkgs[$i]} out=$gen/${pkgs[$i]//.//}/R.java
  if [ -e "$sources/${pkg//.//}/R.java" ]; then
    echo "android-prep: src/main/java/${pkg//.//}/R.java would clash with the R generated for AAR package $pkg (its ids must match resources.ap_): list it in build/out-of-build.txt" >&2; exit 1
  fi
  mkdir -p "$(dirname "$out")"
  sort -s -k2,2 "${pkg_rtxt[$i]}" | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); app[k] = v; next }
    FNR == 1  { print "package " pkg ";\n\npublic final class R {\n  private R() {}" }
    {
      k = $2 " " $3
      if (k in app) v = app[k]
      else { v = ($1 == "int[]") ? "{ }" : "0"; missing++ }   # symbol of an older dependency version
      if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {\n    private " $2 "() {}"; cur = $2 }
      print "    public static final " $1 " " $3 " = " v ";"
    }
    END { if (cur != "") print "  }"; print "}"
          if (missing) print "android-prep: " pkg ".R: " missing " symbol(s) of its R.txt not in the app resource table (set to 0)" > "/dev/stderr" }' "$build/aapt/R.txt" - > "$out"
done

# 3b. view bindings, as Android's build makes them, for the layouts without a checked-in class
rm -rf "$build/generated-sources/viewbinding"
python3 "$basedir/tools/viewbinding.py" "$app_res" "$sources" "$build/generated-sources/viewbinding"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_pkg
EOF
echo "android-prep: ${#aars[@]} AARs, ${#pkgs[@]} library R packages, resources -> $apk"
