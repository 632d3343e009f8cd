#!/usr/bin/env bash
# Prepares the build before Maven runs (see README): Maven puts no AAR on a class path, so this
#  1. installs a tiny build extension that maps the dependency type "aar" to the extension "jar";
#  2. fetches every AAR of the dependency tree and installs its classes (plus libs/*.jar) beside it
#     as <artifactId>-<version>.jar, so typed and untyped references resolve to plain jars;
#  3. compiles the app's and the libraries' Android resources with Debian's aapt into
#     target/resources.ap_ (for Robolectric) and the libraries' R classes (target/generated-sources/aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
REPO=${MAVEN_REPO:-$HOME/.m2/repository}
WORK=$ROOT/target/setup
mkdir -p "$WORK"

# 1. the build extension
EXT=$REPO/local/build/aar-as-jar/1.0
if [ ! -f "$EXT/aar-as-jar-1.0.jar" ]; then
  mkdir -p "$WORK/ext/META-INF/plexus" "$EXT"
  cat > "$WORK/ext/META-INF/plexus/components.xml" <<'XML'
<component-set><components><component>
  <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
  <role-hint>aar</role-hint>
  <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
  <configuration><type>aar</type><extension>jar</extension><language>java</language>
    <addedToClasspath>true</addedToClasspath></configuration>
</component></components></component-set>
XML
  (cd "$WORK/ext" && jar cf "$EXT/aar-as-jar-1.0.jar" META-INF)
  cat > "$EXT/aar-as-jar-1.0.pom" <<'XML'
<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>aar-as-jar</artifactId><version>1.0</version></project>
XML
  printf 'aar-as-jar-1.0.jar>=\naar-as-jar-1.0.pom>=\n' > "$EXT/_remote.repositories"
fi

# 2. every AAR in the tree (typed aar, or untyped with an aar POM)
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree -DoutputFile="$WORK/tree.txt" -DoutputType=text >/dev/null
grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:[a-z]+:[A-Za-z0-9_.-]+' "$WORK/tree.txt" | sort -u | while IFS=: read -r g a t v; do
  pom=$REPO/${g//.//}/$a/$v/$a-$v.pom
  if [ "$t" = aar ] || { [ -f "$pom" ] && grep -q '<packaging>aar</packaging>' "$pom"; }; then echo "$g:$a:$v"; fi
done > "$WORK/aars.txt"
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch-aars</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < "$WORK/aars.txt"
  echo '</dependencies></project>'
} > "$WORK/fetch-pom.xml"
find "$REPO" -name '*.lastUpdated' -delete
mvn -q -B -f "$WORK/fetch-pom.xml" dependency:resolve >/dev/null
rm -rf "$WORK/res" && mkdir -p "$WORK/res"
while IFS=: read -r g a v; do
  dir=$REPO/${g//.//}/$a/$v
  jar=$dir/$a-$v.jar
  if [ ! -f "$jar" ] || ! grep -q "^$a-$v.jar>=" "$dir/_remote.repositories" 2>/dev/null; then
    tmp=$WORK/x/$a && rm -rf "$tmp" && mkdir -p "$tmp/c"
    unzip -q -o "$dir/$a-$v.aar" -d "$tmp"
    (cd "$tmp/c" && { [ -f ../classes.jar ] && unzip -q -o ../classes.jar || true; }
      for l in ../libs/*.jar; do [ -f "$l" ] && unzip -q -o "$l"; done; mkdir -p META-INF; jar cf "$jar" .)
    echo "$a-$v.jar>=" >> "$dir/_remote.repositories"
    rm -rf "$tmp"
  fi
  if unzip -l "$dir/$a-$v.aar" 'res/*' >/dev/null 2>&1; then
    out=$WORK/res/$g.$a && mkdir -p "$out"
    unzip -q -o "$dir/$a-$v.aar" 'res/*' AndroidManifest.xml -d "$out"
  fi
done < "$WORK/aars.txt"

# 3. resources
FW=/usr/share/android-framework-res/framework-res.apk
args=() pkgs=()
for d in "$WORK"/res/*/; do
  find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; s#android:lStar#android_lStar#g' {} +
  for v in "$d"/res/values/values.xml; do
    if [ -f "$v" ] && grep -q android_lStar "$v" && ! grep -q 'name="android_lStar" format' "$v"; then
      sed -i 's#<declare-styleable name="ColorStateListItem">#<attr name="android_lStar" format="float"/>&#' "$v"; fi
  done
  args+=(-S "$d/res")
  pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
GEN=$ROOT/target/generated-sources/aapt
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_ -J "$GEN"
rm -f "$GEN/com/example/debtinex/R.java"
echo "setup done: $(wc -l < "$WORK/aars.txt") AARs"
