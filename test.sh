#!/usr/bin/env bash
# Builds the app and runs every test. Run it as root: the tests run inside a network namespace that
# this script makes and removes, so that scanPrinters finds the printer stand-in on a private /24
# without sending anything off this machine.
set -euo pipefail
cd "$(dirname "$0")"
npm ci --no-audit --no-fund
# Online first: the build and the test runner; the tests then run offline in the namespace.
mvn -B -q test -DskipTests

ns="pos-test-$$"
ip netns add "$ns"
trap 'ip netns del "$ns"' EXIT
ip -n "$ns" link set lo up
ip -n "$ns" link add pos0 type veth peer name pos1
ip -n "$ns" addr add 10.77.0.2/24 dev pos0
ip -n "$ns" link set pos0 up
ip -n "$ns" link set pos1 up
ip netns exec "$ns" mvn -B -o test
