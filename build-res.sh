#!/bin/bash
# Unpacks the AARs, makes R and the resource table with aapt, and points Robolectric at them.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes r test-classes/com/android/tools
res=(-S ../src/main/res)
pkgs=
for f in aar/*.aar; do
  a=${f%.aar}
  mkdir -p $a && (cd $a && jar xf ../../$f)
  if [ -f $a/classes.jar ]; then (cd classes && jar xf ../$a/classes.jar); fi
  if [ -d $a/res ]; then res+=(-S $a/res); fi
  # aapt reads ids only in their older form
  sed -i 's/<id name=/<item type="id" name=/' $a/res/values/values.xml 2>/dev/null || true
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -m -J r -F resources.apk
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.apk" \
  "$(dirname "$PWD")/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
