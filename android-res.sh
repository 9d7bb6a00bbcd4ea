#!/usr/bin/env bash
# Android resource step for a Maven build (run by maven-antrun-plugin in generate-sources).
#  1. unpack every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. put their classes.jar (+ libs/*.jar) into target/classes (main) / target/test-classes (test only)
#  3. aapt2 compile each AAR's res/ and the app's src/main/res, aapt2 link them all in one table
#     (libraries as overlays in alphabetical order, the app last so it wins), against the
#     framework table in target/android-res-base.apk
#  4. R.java for the app (all symbols) and for every library package (the symbols of its R.txt),
#     all with the ids of the one linked table -> target/generated-sources/r
#  5. com/android/tools/test_config.properties for Robolectric (binary resources mode)
# usage: android-res.sh <basedir> <app package> [extra:packages]  (sdk levels: the manifest's uses-sdk)
#  (extra packages: library packages the code names with no AAR here; they get the app's R)
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd); PKG=${2:?package}; EXTRA_PKGS=${3:-}
T=$BASE/target
OUT=$T/android-res            # unpacked AARs, flat files, linked apk
GEN=$T/generated-sources/r    # R.java files
CLASSES=$T/classes; TEST_CLASSES=$T/test-classes
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/aar" "$OUT/flat" "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools"

unzip_to() {  # unzip_to <zip> <dir> [entries...]
  local z=$1 d=$2; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$z" "$@" -d "$d"
  else (cd "$d" && jar xf "$z" "$@"); fi
}

overlays=(); pkgs=(); rtxt=(); assets=()
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -e "$T/aar/main/$name.aar" ] && continue         # test-only AARs: classes only
  unzip_to "$aar" "$OUT/aar/$name"
  for j in "$OUT/aar/$name"/classes.jar "$OUT/aar/$name"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$TEST_CLASSES"
  done
  [ -s "$OUT/aar/$name/R.txt" ] && echo "android-res: WARNING test-only AAR $name has resources (not linked)" >&2
done
for aar in "$T"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); d=$OUT/aar/$name
  unzip_to "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip_to "$j" "$CLASSES"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$PKG" ]; then
    if [ -f "$d/R.txt" ]; then rtxt+=("$pkg=$d/R.txt")   # R with the library's own symbols
    else pkgs+=("$pkg"); fi                              # no R.txt: aapt2 writes a full R
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -n 1)" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/flat/$name.zip"
    overlays+=(-R "$OUT/flat/$name.zip")
  fi
done

# this aapt2 needs <manifest package="...">: add it when the manifest relies on an AGP namespace
MANIFEST=$OUT/AndroidManifest.xml
if tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | grep -q '<manifest[^>]*package='; then cp "$BASE/src/main/AndroidManifest.xml" "$MANIFEST"
else sed "0,/<manifest/s//<manifest package=\"$PKG\"/" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"; fi

aapt2 compile --dir "$BASE/src/main/res" -o "$OUT/flat/app.zip"
[ -d "$BASE/src/main/assets" ] && assets+=(-A "$BASE/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")${EXTRA_PKGS:+${pkgs[*]:+:}$EXTRA_PKGS}
aapt2 link -o "$OUT/resources.ap_" \
  -I "$T/android-res-base.apk" \
  --manifest "$MANIFEST" \
  --auto-add-overlay "${overlays[@]}" -R "$OUT/flat/app.zip" "${assets[@]}" \
  --java "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$OUT/R.txt"

# Library R classes: the symbols listed in the AAR's R.txt, with the ids of the linked table
# (like AGP does; aapt2 --extra-packages would give every library a full copy of the app R).
for entry in "${rtxt[@]}"; do
  pkg=${entry%%=*}; txt=${entry#*=}
  [ -s "$txt" ] || continue
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3
      if (!(k in val) || seen[k]++) next
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final int" (arr[k] ? "[] " : " ") $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
          print "}" }' "$OUT/R.txt" "$txt" > "$GEN/${pkg//.//}/R.java"
done

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res: linked $(( ${#overlays[@]} / 2 )) library res dirs; R.java for $(find "$GEN" -name R.java | wc -l) packages" >&2
