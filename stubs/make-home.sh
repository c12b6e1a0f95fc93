#!/usr/bin/env bash
# Stand-in helper: makes a fake software home DIR whose bin/ links every host-command stand-in of
# stubs/bin, so code that runs <home>/bin/<tool> reaches the stand-ins; srvm/admin links the helper
# script, jlib holds a blank helper jar, and rdbms/admin links the SQL scripts of stubs/home.
set -euo pipefail
dir=${1:?usage: make-home.sh DIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/bin" "$dir/srvm/admin" "$dir/jlib" "$dir/rdbms/admin"
for f in "$here"/bin/*; do
  [ -e "$f" ] && ln -sfn "$f" "$dir/bin/$(basename "$f")"
done
ln -sfn "$here/bin/rhphelper" "$dir/srvm/admin/rhphelper"
touch "$dir/jlib/rhphelper122.jar"
for f in "$here"/home/rdbms/admin/*; do
  ln -sfn "$f" "$dir/rdbms/admin/$(basename "$f")"
done
