#!/usr/bin/env python3
"""Writes target/pins/values/public.xml and ids.xml (aapt takes target/pins as one more -S): every
resource that res/ (and the extra res folders given) defines, pinned to the number that
com/dalvonix/tianxigua/R.java gives it, and every id that a layout names with @+id declared, so that
aapt keeps the first commit's numbers."""
import os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/dalvonix/tianxigua/R.java"), encoding="utf-8").read()

numbers, kind = {}, None
for line in rjava.splitlines():
	m = re.search(r"class (\w+) \{", line)
	if m:
		kind = m.group(1)
	m = re.search(r"int (\w+) = (0x[0-9a-f]{8});", line)
	if m and kind != "styleable":
		numbers[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
	"array": "array", "string-array": "array", "integer-array": "array", "bool": "bool", "integer": "integer"}
defined, ids, original = set(), set(), {}
for folder in [res] + sys.argv[1:]:
	for sub in sorted(os.listdir(folder)):
		base = sub.split("-")[0]
		for name in sorted(os.listdir(os.path.join(folder, sub))):
			path = os.path.join(folder, sub, name)
			text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
			ids.update(re.findall(r"@\+id/(\w+)", text))
			if base == "values":
				for tag, rname in re.findall(r"<([\w-]+)\s+name=\"(\w[\w.]*)\"", text):
					if tag in VALUE_TAGS:
						defined.add((VALUE_TAGS[tag], rname.replace(".", "_")))
						original[(VALUE_TAGS[tag], rname.replace(".", "_"))] = rname
				for rtype, rname in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
					defined.add((rtype, rname))
			else:
				defined.add((base, name.split(".")[0]))
defined |= {("id", i) for i in ids}
pins = os.path.join(root, "target/pins/values")
os.makedirs(pins, exist_ok=True)

with open(os.path.join(pins, "ids.xml"), "w", encoding="utf-8") as out:
	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
	for i in sorted(ids):
		out.write("\t<item type=\"id\" name=\"%s\"/>\n" % i)
	out.write("</resources>\n")
with open(os.path.join(pins, "public.xml"), "w", encoding="utf-8") as out:
	out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
	for (rtype, rname), number in sorted(numbers.items(), key=lambda kv: kv[1]):
		if (rtype, rname) in defined:
			out.write("\t<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n" % (rtype, original.get((rtype, rname), rname), number))
	out.write("</resources>\n")
