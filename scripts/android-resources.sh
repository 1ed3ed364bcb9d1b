#!/usr/bin/env bash
# Build step run by the pom (maven-antrun-plugin): puts the AARs' classes on the class paths,
# builds R for the app and every library with Debian's aapt, and tells Robolectric where the
# resources are. Argument: Maven's target directory.
set -euo pipefail
target=$1
base=$(pwd)
classes=$target/classes
tests=$target/test-classes
mkdir -p "$classes" "$tests" "$target/aar-res" "$target/generated-sources/r"

unpack() { # $1 = AAR, $2 = where its classes go
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  echo "$tmp"
}

packages=()
res_args=()
if [ ! -f "$target/aar-res/.done" ]; then
  for aar in "$target"/aar/main/*.aar; do
    tmp=$(unpack "$aar" "$classes")
    name=$(basename "$aar" .aar)
    if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
      rm -rf "$target/aar-res/$name"; mkdir -p "$target/aar-res/$name"
      cp -r "$tmp/res" "$target/aar-res/$name/"
      grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2 > "$target/aar-res/$name/package"
    fi
    rm -rf "$tmp"
  done
  for aar in "$target"/aar/test/*.aar; do
    tmp=$(unpack "$aar" "$tests"); rm -rf "$tmp"
  done
  # aapt 1 rejects android:lStar (API 31) and aapt2's short <id name="x"/>.
  find "$target/aar-res" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  touch "$target/aar-res/.done"
fi
for dir in "$target"/aar-res/*/; do
  res_args+=(-S "${dir}res")
  pkg=$(cat "${dir}package")
  [ "$pkg" != com.example ] && packages+=("$pkg")
done
[ -d src/main/res ] && res_args=(-S src/main/res "${res_args[@]}")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" --extra-packages "$extra"
mkdir -p "$tests/com/android/tools"
cat > "$tests/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.example
PROPS
