package com.ixreno.pos.sdk.cardreader;

// Written for this project from its caller: the SDK's IPosSidCardReaderImpl was not in the tree.
// PosSidCardReader only builds one and checks it is there; no member of it is called.

class IPosSidCardReaderImpl {
}
