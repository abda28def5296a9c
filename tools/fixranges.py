#!/usr/bin/env python3
"""Dev-time helper (run from the project root) (run once when dependencies change; NOT part of `mvn test`).
Emulates Gradle's "highest version wins" on top of Maven's "nearest wins":
repeatedly collects app/pom.xml's dependency graph (maven-dependency-plugin 3.x `tree -Dverbose`,
collection only, no artifact files needed) and pins every groupId:artifactId whose highest
requested version is not the one chosen - and every GA named in a 'Could not resolve version
conflict among [...]' error (Gradle-made POMs use strict [x,x] ranges) - at the highest version,
for both type jar and type aar, inside app/pom.xml's FIXRANGES markers."""
import re,subprocess,sys,os
POM=os.path.join(os.path.dirname(os.path.abspath(__file__)),'..','app.xml')
SKIP={('org.robolectric','nativeruntime-dist-compat'),('org.robolectric','android-all')}
def vkey(v): return [(0,int(p)) if p.isdigit() else (-1,p) for p in re.split(r'[.-]',v)]
def pinned():
    p=open(POM).read(); sec=p[p.index('FIXRANGES-BEGIN'):p.index('FIXRANGES-END')]
    return {(g,a):v for g,a,v in re.findall(r'<groupId>(.*?)</groupId><artifactId>(.*?)</artifactId><version>(.*?)</version>',sec)}
def write(pins):
    p=open(POM).read()
    a=p.index('\n',p.index('FIXRANGES-BEGIN'))+1; b=p.rindex('\n',0,p.index('FIXRANGES-END'))+1
    ent=''.join('      <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s</dependency>\n'%(g,ar,v,t) for (g,ar),v in sorted(pins.items()) for t in ('','<type>aar</type>'))
    open(POM,'w').write(p[:a]+ent+p[b:])
# The Maven repository that serves the dependencies (its address from the environment).
REPO=os.environ.get('MAVEN_REPO_URL','').rstrip('/') or sys.exit('set MAVEN_REPO_URL to the address of the Maven repository')
TREE=os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'prep', 'target', 'fixranges-tree.txt')
_ex={}
def exists(g,a,v):
    k=(g,a,v)
    if k not in _ex:
        url='%s/%s/%s/%s/%s-%s.pom'%(REPO,g.replace('.','/'),a,v,a,v)
        _ex[k]=subprocess.run(['curl','-s','-o','/dev/null','-w','%{http_code}','-I',url],capture_output=True,text=True).stdout=='200'
    return _ex[k]
for it in range(200):
    pins=pinned()
    r=subprocess.run(['mvn','-B','-q','-f',POM,'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree','-Dverbose','-DoutputFile='+TREE],capture_output=True,text=True)
    out=r.stdout+r.stderr
    new={}
    if r.returncode!=0:
        m=re.search(r'version conflict among \[(.*?)\] ->',out)
        if not m: print('\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:3000]); sys.exit(1)
        for g,a,t,v in re.findall(r'([\w.\-]+):([\w.\-]+):(\w+):\[?([\w.\-]+)',m.group(1)):
            if (g,a) in SKIP: continue
            if vkey(v)>vkey(new.get((g,a),pins.get((g,a),'0'))): new[(g,a)]=v
        new={k:v for k,v in new.items() if pins.get(k)!=v}
    else:
        txt=open(TREE).read()
        seen={}
        for g,a,t,v in re.findall(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-]+)',txt):
            if vkey(v)>vkey(seen.get((g,a),'0')): seen[(g,a)]=v
        for g,a,v in re.findall(r'([\w.\-]+):([\w.\-]+):(?:jar|aar|pom):[\w.\-]+:\w+ -? ?\(?version managed from \[?([\w.\-]+)',txt):
            if vkey(v)>vkey(seen.get((g,a),'0')): seen[(g,a)]=v
        chosen={}
        for line in txt.splitlines():
            if re.search(r'- \(', line): continue   # omitted entries
            m=re.search(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-]+):(\w+)',line)
            if m: chosen[(m.group(1),m.group(2))]=m.group(4)
        # Kotlin-multiplatform roots (X) and their -android/-jvm variants must share one version
        for (g,a),v in list(seen.items()):
            for suf in ('-android','-jvm'):
                if a.endswith(suf) and (g,a[:-len(suf)]) in seen:
                    hi=max(v,seen[(g,a[:-len(suf)])],key=vkey); seen[(g,a)]=seen[(g,a[:-len(suf)])]=hi
        # Gradle module metadata aligns androidx library groups (e.g. collection-ktx with collection);
        # Maven does not see those constraints: align each androidx group (not androidx.test*) to its max
        # version where that version exists on Central
        groupmax={}
        for (g,a),v in seen.items():
            if g.startswith('androidx.') and not g.startswith('androidx.test') and vkey(v)>vkey(groupmax.get(g,'0')): groupmax[g]=v
        for (g,a),v in list(seen.items()):
            gm=groupmax.get(g)
            if gm and vkey(gm)>vkey(v) and exists(g,a,gm): seen[(g,a)]=gm
        for k,v in seen.items():
            if k in SKIP: continue
            if k in chosen and vkey(v)>vkey(chosen[k]) and vkey(v)>vkey(pins.get(k,'0')): new[k]=v
    if not new: print('stable after',it,'iterations;',len(pins),'GAs pinned'); break
    print('pin',' '.join('%s:%s:%s'%(g,a,v) for (g,a),v in sorted(new.items())))
    pins.update(new); write(pins)
