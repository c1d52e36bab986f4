#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes), and makes R classes and target/resources.ap_ with Debian's aapt.
# Usage: build/android-resources.sh <framework-res.apk>
set -euo pipefail
framework="$1"
out=target/aar
mkdir -p "$out" target/classes target/generated-sources/r target/merged-assets
rm -rf target/merged-assets/*
[ -d src/main/assets ] && cp -r src/main/assets/. target/merged-assets/

res_args=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
      # aapt1 reads none of these aapt2 forms
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." target/merged-assets/
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A target/merged-assets -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra"
