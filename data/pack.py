#!/usr/bin/env python3
"""データファイルを作る。TARGET/assets に同梱のファイル0（obstacle00.bin）と scelist.txt、
TARGET/server にゲームサーバーが配るファイル1（obstacle10.bin）とファイル2（obstacle_sd.zip）。

書庫の形（ファイル全体、イベント領域、シナリオ書庫、メッセージ書庫で共通）:
2バイトの個数 n、2バイト空き、表の後ろからの 4バイト位置 n 個（最後は終わりの位置）、中身。
文字は UTF-8、一つの文字列の終わりは 0。
"""
import os, random, re, struct, sys, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
SCENARIOS = 54
CARDS = 1000


def src(name):
    return os.path.join(HERE, name)


def img(name):
    with open(src('img/' + name), 'rb') as f:
        return f.read()


def archive(parts):
    """parts の書庫。parts[k] が k 番目（None は空）"""
    n = len(parts) + 1
    table, body = [], b''
    for p in parts:
        table.append(len(body))
        body += p or b''
    table.append(len(body))
    return struct.pack('<HH', n, 0) + b''.join(struct.pack('<I', t) for t in table) + body


def texts(strs):
    return b''.join(s.encode('utf-8') + b'\0' for s in strs)


def lines(name):
    with open(src(name), encoding='utf-8') as f:
        return [l.rstrip('\n') for l in f if not l.startswith('# ')]


def numbered(name, count):
    """「番号<TAB>語」の表"""
    out = [''] * count
    for l in lines(name):
        if l:
            n, s = l.split('\t', 1)
            out[int(n)] = s
    return out


def blocks(ls):
    """「## 名前」で始まる塊の辞書（順番どおり）"""
    out, cur = {}, None
    for l in ls:
        if l.startswith('## '):
            cur = l[3:].strip()
            out[cur] = []
        elif cur is not None:
            out[cur].append(l)
    return {k: '\n'.join(v).strip('\n') for k, v in out.items()}


def msgbuf(name):
    b = blocks(lines(name))
    n = max(int(k) for k in b) + 1
    return texts([b.get(str(i), '') for i in range(n)])


def fade_table():
    """ContDataFade の型 0〜3 の段数と、段ごとの 10 行のビット（ビット 9-x が x 列目）"""
    steps = [12, 6, 14, 20]
    order = [(x, y) for y in range(10) for x in range(10)]
    random.Random(7).shuffle(order)
    pats = []
    for t, n in enumerate(steps):
        words = []
        for k in range(n):
            rows = [0] * 10
            for y in range(10):
                for x in range(10):
                    on = (t == 0 or t == 1 and x * n < (k + 1) * 10
                          or t == 2 and (x + y) * n < (k + 1) * 19
                          or t == 3 and order.index((x, y)) * n < (k + 1) * 100)
                    if on:
                        rows[y] |= 1 << (9 - x)
            words += rows
        pats.append(words)
    ofs = 2
    dat = [0, ofs] + [0] * 9
    for t, words in enumerate(pats):
        dat[ofs + 5 + t] = len(dat)
        dat += words
    return b''.join(struct.pack('<h', v) for v in dat)


# ---------------------------------------------------------------- イベントコード

OPS = {
    'End': (0, ''), 'Jp': (1, 'L'), 'Call': (2, 'L'), 'Ret': (3, ''),
    'FlgOn': (4, 'b'), 'FlgOff': (6, 'b'), 'FlgOnJp': (8, 'bL'), 'FlgOffJp': (10, 'bL'),
    'ChkOnJp': (12, 'L'), 'ChkOffJp': (13, 'L'), 'Wait': (14, 'b'),
    'ValSet': (15, 'bw'), 'ValChk': (16, 'bw'), 'ValUChk': (17, 'bw'), 'ValDChk': (18, 'bw'),
    'ValAdd': (19, 'bw'), 'ValSub': (20, 'bw'), 'Sys': (23, 'b'), 'Quake': (26, 'b'),
    'Pic': (27, 'b'), 'PcDi': (28, ''), 'PcEi': (29, ''), 'Msg': (30, 'Mw'),
    'MsgClose': (31, ''), 'MsgWait': (32, ''), 'Select': (33, 'Hb*'), 'Bgm': (34, 'b'),
    'BgmStop': (35, 'b'), 'Se': (36, 'b'), 'SeStop': (37, 'b'), 'FadeIn': (42, 'b'),
    'FadeOut': (43, 'b'), 'FadeWait': (44, ''), 'Flash': (45, 'b'), 'MsnStr': (47, 'bbM'),
    'MsnEnd': (48, 'b'), 'CurSet': (49, 'ww'), 'CurMove': (50, 'ww'),
    'Btl': (51, 'b' + 'w' * 18), 'CardSet': (52, 'wb'), 'CardUChk': (53, 'wb'),
    'CurWait': (54, ''), 'KyotenOpen': (55, 'b'), 'SceStr': (56, 'bM'), 'MsnSet': (57, ''),
    'CardDChk': (58, 'wb'), 'MsnEndChk': (59, 'bb'), 'Back': (68, 'b'), 'BtlTurn': (69, 'bb'),
    'BtlWin': (70, 'bbbwb'), 'MsnFlg': (72, 'bbb'), 'KyotenClose': (74, 'b'),
}


def assemble(text):
    """シナリオのソースから（イベントコード, メッセージ）"""
    code_part, msg_part = text.split('\n[msg]\n')
    msgs = blocks(msg_part.split('\n'))
    names = list(msgs)
    caps, prog = {}, []
    for l in code_part.split('\n'):
        l = l.split('#')[0].strip()
        if not l or l == '[code]':
            continue
        w = l.split()
        if w[0] in ('cap', 'main'):
            caps[int(w[1]) * 4 + (2 if w[0] == 'main' else 0)] = w[2]
        else:
            prog.append(w)
    head, lab = 160, {}
    for rnd in range(2):
        labels, pos, out = {}, head, bytearray()
        for w in prog:
            if w[0].endswith(':'):
                labels[w[0][:-1]] = pos
                continue
            op, fmt = OPS[w[0]]
            b = bytearray([op])
            args = w[1:]
            for i, f in enumerate(fmt):
                if f == '*':
                    for a in args[i:]:
                        b += struct.pack('<H', lab.get(a, 0))
                    break
                a = args[i]
                if f == 'b':
                    b += bytes([int(a) & 0xff])
                elif f == 'w':
                    b += struct.pack('<H', int(a))
                elif f == 'L':
                    b += struct.pack('<H', lab.get(a, 0))
                elif f == 'M':
                    b += struct.pack('<H', names.index(a))
                elif f == 'H':
                    b += struct.pack('>H', names.index(a))
            out += b
            pos += len(b)
        lab = labels
    table = bytearray(head)
    for at, name in caps.items():
        table[at:at + 2] = struct.pack('<H', lab[name])
    return bytes(table + out), texts([msgs[k] for k in names])


def short_scenario(n):
    return '''[code]
cap 0 start
cap 39 dayend
cap 1 chk
main 1 msn1
start:
	MsnStr 1 1 t
	End
chk:
	MsnSet
	End
dayend:
	End
msn1:
	PcDi
	Msg m 0
	MsgClose
	MsnEnd 0
[msg]
## t
物語%02d の任務
## d
物語%02d の任務。
## m
任務を終えた。
''' % (n, n)


# ---------------------------------------------------------------- カードシステム

def taka_data():
    """ctaka の文字列 st、メッセージ、カード表（1 枚 8 個の short）"""
    st = numbered('taka_st.txt', 1566)
    cards = [[0] * 8 for _ in range(CARDS)]
    for l in lines('cards.txt'):
        if not l:
            continue
        w = l.split('\t')
        r = [int(x) for x in w[0].split('-')]
        for n in range(r[0], r[-1] + 1):
            st[566 + n - 1] = w[1].replace('%d', str(n))
            cards[n - 1] = [eval(x, {'n': n}) for x in w[2:10]]
    table = b''.join(struct.pack('<8h', *c) for c in cards)
    return archive([texts(st), msgbuf('taka_msg.txt'), table])


# ---------------------------------------------------------------- まとめ

def main(target):
    assets = os.path.join(target, 'assets')
    server = os.path.join(target, 'server')
    os.makedirs(assets, exist_ok=True)
    os.makedirs(server, exist_ok=True)

    f0 = [None] * 77
    f0[0] = fade_table()
    for name in sorted(os.listdir(src('img'))):
        m = re.match(r'0_(\d+)\.png$', name)
        if m:
            f0[int(m.group(1))] = img(name)
    f0[75] = archive([msgbuf('sysmsg.txt'), texts(numbered('words.txt', 237))])
    f0[76] = taka_data()
    with open(os.path.join(assets, 'obstacle00.bin'), 'wb') as f:
        f.write(archive(f0))

    sce = []
    for l in lines('scelist.txt'):
        sce += l.split('\t')
    with open(os.path.join(assets, 'scelist.txt'), 'wb') as f:
        f.write(texts(sce))

    parts = []
    for n in range(SCENARIOS):
        p = src('sce/%02d.txt' % n)
        text = open(p, encoding='utf-8').read() if os.path.exists(p) else short_scenario(n)
        parts += assemble(text)
    area = [archive(parts)] + [None] * 303
    for name in os.listdir(src('img')):
        m = re.match(r'(face|back)_(\d+)\.png$', name)
        if m:
            area[int(m.group(2)) + (301 if m.group(1) == 'back' else 0)] = img(name)
    with open(os.path.join(server, 'obstacle10.bin'), 'wb') as f:
        f.write(archive([None, img('1_01.png'), archive(area)]))

    with zipfile.ZipFile(os.path.join(server, 'obstacle_sd.zip'), 'w') as z:
        for name in sorted(os.listdir(src('img'))):
            m = re.match(r'pic_(\d+)\.jpg$', name)
            if m:
                z.writestr('pic/pic%s.jpg' % m.group(1), img(name))


if __name__ == '__main__':
    main(sys.argv[1])
