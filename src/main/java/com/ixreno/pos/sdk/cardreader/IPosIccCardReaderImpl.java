package com.ixreno.pos.sdk.cardreader;

// Written for this project from its caller: the SDK's IPosIccCardReaderImpl was not in the tree.
// PosIccCardReaderBLE only builds one and checks it is there; no member of it is called.

class IPosIccCardReaderImpl {
}
