package sequences;

class SequenceOpsBase {
}
