package sequences;

class SequenceBuildersBase {
}
