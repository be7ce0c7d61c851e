#!/usr/bin/env bash
# Turns the Android libraries (AARs) that Maven copied into target/aar into something javac and
# Robolectric can use: their classes go into target/classes (test AARs into target/test-classes),
# and Debian's aapt links src/main/res with every library's res into target/resources.ap_ and
# generates the R classes of the app and of every library package.
# Usage: android-prepare.sh <target directory>
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# pagerslidingtabstrip 1.0.1 was built against the support library's ViewPager.
rules=$target/aar/jarjar-rules.txt
cat > "$rules" <<'EOF'
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter androidx.viewpager.widget.PagerAdapter
EOF
jarjar_cp=$(ls "$target"/tools/*.jar | tr '\n' ':')

res_args=()
packages=com.caldelix.ugamepad
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    jars=()
    [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
    [ -d "$dir/libs" ] && jars+=("$dir"/libs/*.jar)
    for jar in "${jars[@]}"; do
      if [[ $(basename "$aar") == pagerslidingtabstrip-* ]]; then
        java -cp "$jarjar_cp" org.pantsbuild.jarjar.Main process "$rules" "$jar" "$jar.out"
        jar=$jar.out
      fi
      (cd "$classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 takes <item type="id"> where newer tools write <id>.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
      res_args+=(-S "$dir/res")
      package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages=$packages:$package
    fi
  done
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The next build copies the libraries anew, so none that the POM no longer names stays behind.
rm -rf "$target/aar/main" "$target/aar/test"
