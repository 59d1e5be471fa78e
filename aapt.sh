#!/bin/bash
# Build step run by Maven: puts the support AARs' classes on the class path (androidx.test's on
# the test one) and makes R and the resources apk from the manifest and the resources with aapt.
set -e
cd "$(dirname "$0")/target"
for aar in aar/*.aar; do
	name=$(basename "$aar" .aar)
	case $name in
		monitor|espresso-idling-resource) out=test-classes ;;
		*) out=classes ;;
	esac
	mkdir -p "aar/$name" "$out"
	unzip -qo "$aar" -d "aar/$name"
	if [ -f "aar/$name/classes.jar" ]; then
		unzip -qo "aar/$name/classes.jar" -d "$out"
	fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
	-M ../src/main/AndroidManifest.xml -S ../src/main/res -S aar/appcompat-v7/res \
	-I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk
# Manifest.java is checked in as it was given.
rm -f generated-sources/r/jp/lanteno/us/android/pk/Manifest.java
