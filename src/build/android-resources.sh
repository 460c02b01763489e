#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml); needs unzip and Debian's
# aapt + android-framework-res. Does for Maven what the Android Gradle plugin would do:
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar/{main,test};
#  2. puts the AARs' classes.jar (and libs/*.jar) classes into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor), as Maven
#     puts no AAR on a class path;
#  3. runs aapt over the app's and the libraries' resources: R.java for the app package
#     and for each library package (--extra-packages), and a resource apk for Robolectric;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where the
#     manifest and the resource apk are.
set -euo pipefail

basedir=$1
target=$2
aapt=${3:-aapt}
framework=${4:-/usr/share/android-framework-res/framework-res.apk}

manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
exploded=$target/aar/exploded
gen_r=$target/generated-sources/r
res_apk=$target/android-resources.apk
test_config_dir=$target/generated-test-resources/robolectric/com/android/tools

command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
command -v "$aapt" >/dev/null || { echo "$aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$exploded" "$gen_r"
mkdir -p "$exploded" "$gen_r" "$target/classes" "$target/test-classes" "$test_config_dir"

package_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2 || true; }

app_package=$(package_of "$manifest")
res_args=(-S "$app_res")   # the first -S wins over the later ones
packages=()

unpack() { # $1 = aar file, $2 = directory for its classes, $3 = main|test
  local name dir jar pkg
  name=$(basename "$1" .aar)
  dir=$exploded/$name
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  rm -f "$1"   # consumed: copy-dependencies copies it again next build, a stale version can't linger
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  [ "$3" = main ] || return 0   # test-only AARs: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows <item type="id" name="x"/> but not the short form <id name="x"/>
    # that newer AARs use (lifecycle 2.3, savedstate 1.1)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*(/>|></id>)#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$([ -f "$dir/AndroidManifest.xml" ] && package_of "$dir/AndroidManifest.xml" || true)
  if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then packages+=("$pkg"); fi
}

shopt -s nullglob
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes" main; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes" test; done

extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets_args=()
[ -d "$app_assets" ] && assets_args=(-A "$app_assets")

# R.java (final int fields) for the app package and every library package, all from one
# resource table; the same table goes into the apk that Robolectric loads.
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" "${assets_args[@]}" \
  -J "$gen_r" \
  --extra-packages "$extra_packages" \
  -F "$res_apk"

# Robolectric 4.18 reads android_merged_manifest, android_resource_apk and
# android_custom_package; the other two keys are for older versions / legacy mode.
cat > "$test_config_dir/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_resources=$app_res
android_merged_assets=$app_assets
android_resource_apk=$res_apk
android_custom_package=$app_package
EOF
