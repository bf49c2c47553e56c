#!/usr/bin/env python3
"""aapt が作った R.java の番号が、コミットしてある R.java の番号と同じか確かめる。"""
import re, sys

def ids(path):
    out, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
        if m:
            out[cls + '.' + m.group(1)] = int(m.group(2), 16)
    return out

gen, kept = ids(sys.argv[1]), ids(sys.argv[2])
bad = [k for k in kept if gen.get(k) != kept[k]]
for k in bad:
    print('R.%s: R.java 0x%08x, aapt %s' % (k, kept[k], hex(gen[k]) if k in gen else 'none'))
sys.exit(1 if bad else 0)
