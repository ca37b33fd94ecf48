#!/usr/bin/env bash
# Makes the Android parts that Maven cannot: unpacks the AARs that maven-dependency-plugin copied into
# <build dir>/aar-files, puts their classes on the class path (<build dir>/classes), and runs aapt once
# for R (the app's and each library's) and the binary resources Robolectric reads.
# Usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/android"
res_args=()
packages=()
for aar in "$out"/aar-files/*.aar; do
	dir="$out/aar/$(basename "$aar" .aar)"
	rm -rf "$dir"
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
	done
	if [ -d "$dir/res" ]; then
		# aapt 10 refuses <id name="x"/> and android:lStar in library values
		find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
			-e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
			-e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
	-J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/android/resources.ap_" \
	-S "$base/src/main/res" "${res_args[@]}"
