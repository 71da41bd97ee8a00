#!/usr/bin/perl
# Stand-in for a trajectory diff script of the PHASE tools (not shipped): prints, frame by frame,
# the distance between the positions of each atom in two trajectory files (F_DYNM), and the
# largest one. Option: -frame=n compares only frame n.
use strict;
my ($only, @files) = (undef);
foreach (@ARGV) { if (/^-frame=(\d+)$/) { $only = $1; } else { push @files, $_; } }
die "usage: dynmdiff.pl [-frame=n] F_DYNM1 F_DYNM2\n" unless @files == 2;
sub frames {
    my ($file, $natm, @frames, $cur) = ($_[0], 0);
    open(my $in, "<", $file) or die "can't read $file\n";
    while (<$in>) {
        s/^\s+|\s+$//g;
        next if $_ eq "" || /^cps/;
        if (/^#/) { $natm = $1 if /natm\s*=\s*(\d+)/; next; }
        my @t = split;
        $cur = [] unless $cur;
        push @$cur, [@t[1 .. 3]];
        if (@$cur == $natm) { push @frames, $cur; undef $cur; }
    }
    close $in;
    return @frames;
}
my @a = frames($files[0]);
my @b = frames($files[1]);
my $n = @a < @b ? @a : @b;
print "$files[0]: ", scalar(@a), " frames, $files[1]: ", scalar(@b), " frames\n";
for my $i (0 .. $n - 1) {
    next if defined $only && $i != $only;
    my $max = 0;
    for my $j (0 .. $#{$a[$i]}) {
        my $d = sqrt(eval { my $s = 0; $s += ($a[$i][$j][$_] - $b[$i][$j][$_]) ** 2 for 0 .. 2; $s });
        printf "frame %d atom %d: %.6f\n", $i, $j + 1, $d;
        $max = $d if $d > $max;
    }
    printf "frame %d max: %.6f\n", $i, $max;
}
