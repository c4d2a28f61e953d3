/* A program for the Profile view: basim runs from its reset vector 0x100 an init part, a main loop
   at 0x140 and a subroutine at 0x300; each function of this file is linked where basim runs it
   (see the views job in README.md), so the profile names them. UNTIL pads a function's code up to
   an offset from its start. LAST(offset) pads it up to its return code so that the function holds
   the last instruction basim runs in it, at that offset, and ends before the next one's place: on
   x86-64 the return starts at the offset, on aarch64 (three 4-byte instructions) 8 bytes before. */
#define UNTIL(offset) __asm__ volatile(".org " #offset)
#ifdef __aarch64__
#define LAST(offset) __asm__ volatile(".org " #offset " - 8")
#else
#define LAST(offset) UNTIL(offset)
#endif

static volatile int count;

__attribute__((section("ba_init"))) void init(void)
{
	count = 0;
	UNTIL(0x20);
	count = 1;
	LAST(0x3c);
}

__attribute__((section("ba_main"))) int main(void)
{
	count++;
	UNTIL(0x40);
	count += 2;
	LAST(0x7c);
	return 0;
}

__attribute__((section("ba_sub"))) void sub(void)
{
	count--;
	LAST(0x2c);
}
