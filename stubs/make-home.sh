#!/usr/bin/env bash
# Stand-in helper: makes a fake software home DIR whose bin/ links every host-command stand-in of
# stubs/bin, so code that runs <home>/bin/<tool> reaches the stand-ins.
set -euo pipefail
dir=${1:?usage: make-home.sh DIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$dir/bin"
for f in "$here"/bin/*; do
  [ -e "$f" ] && ln -sfn "$f" "$dir/bin/$(basename "$f")"
done
