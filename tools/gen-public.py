#!/usr/bin/env python3
"""Write a public.xml that pins every id in the checked-in R.java files.
usage: gen-public.py OUT_public.xml DUMP R.java [R.java ...]
DUMP = `aapt dump resources` of a first pass without public.xml: every other type found there is
pinned to a free type id >= 0x02, so type 0x01 stays empty (aapt v1 aborts "First type is not attr!"
when type 0x01 holds anything but attr, and the checked-in R wants attr at 0x03).
Only names that the first pass defines are pinned. Java field names map to resource names; for
style the real name is looked up among the styles of the first pass (dots vs underscores)."""
import re, sys
out, dump, rfiles = sys.argv[1], sys.argv[2], sys.argv[3:]
specs = re.findall(r'spec resource 0x[0-9a-f]+ [^:]+:(\w+)/([^:]+):', open(dump).read())
dumped = set(specs)
rows = {}
for rf in rfiles:
    s = open(rf, encoding='utf-8').read()
    for m in re.finditer(r'static final class (\w+)\s*\{(.*?)\n\s*\}', s, re.S):
        t = m.group(1)
        if t == 'styleable': continue
        for n, v in re.findall(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|-?\d+)\s*;', m.group(2)):
            name = n
            if t == 'style':
                cands = [d for s_, d in dumped if s_ == 'style' and d.replace('.', '_') == n]
                name = cands[0] if cands else n.replace('_', '.')
            if (t, name) in dumped:  # res defines only what is used: pin those, skip the rest
                rows[(t, name)] = int(v, 0) & 0xffffffff
used = {v >> 16 & 0xff for v in rows.values()}
pinned_types = {t for t, n in rows}
first = {}
for t, n in specs:
    first.setdefault(t, n)
free = (i for i in range(2, 256) if i not in used)
for t in sorted(first):
    if t not in pinned_types:
        rows[(t, first[t])] = 0x7f000000 | next(free) << 16
with open(out, 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(rows.items(), key=lambda x: x[1]):
        if t == 'id':  # aapt v1 checks public ids before the layouts' @+id: declare them here
            f.write(f'  <item type="id" name="{n}"/>\n')
        f.write(f'  <public type="{t}" name="{n}" id="0x{v:08x}"/>\n')
    f.write('</resources>\n')
print(f'{len(rows)} public ids -> {out}', file=sys.stderr)
